package org.egret.egretframeworknative.textinput;

import android.view.ViewGroup;

/** Sets the width and height (layout params) of the inline edit text. */
class SetSizeTask implements Runnable {

	private final TextInputOperator op;
	private final float width;
	private final float height;

	SetSizeTask(TextInputOperator op, float width, float height) {
		this.op = op;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		ViewGroup.LayoutParams lp = op.editText.getLayoutParams();
		lp.width = (int) width;
		lp.height = (int) height;
		op.editText.setLayoutParams(lp);
	}
}
