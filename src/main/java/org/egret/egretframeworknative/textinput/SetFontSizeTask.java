package org.egret.egretframeworknative.textinput;

import android.util.TypedValue;

/** Sets the font size (pixels) and colour of the inline edit text. */
class SetFontSizeTask implements Runnable {

	private final TextInputOperator op;
	private final int fontSize;
	private final int fontColor;

	SetFontSizeTask(TextInputOperator op, int fontSize, int fontColor) {
		this.op = op;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
	}

	@Override
	public void run() {
		op.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		op.editText.setTextColor(fontColor);
	}
}
