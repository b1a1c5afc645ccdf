/*
 * Reads everything from the operator and the config at run time. The operator's edit view is
 * shared, so the task adds it only while it has no parent; it then focuses the view and asks for
 * the keyboard.
 */
package org.egret.egretframeworknative.textinput;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/** Shows the custom edit view in the layout at the config's place, size, font, text and prompt. */
class ShowCustomEditViewTask implements Runnable {

	private final TextInputOperator op;
	private final TextInputOperator.InputConfig config;
	private final FrameLayout layout;

	ShowCustomEditViewTask(TextInputOperator op, TextInputOperator.InputConfig config, FrameLayout layout) {
		this.op = op;
		this.config = config;
		this.layout = layout;
	}

	@Override
	public void run() {
		CustomEditView view = op.customEditView;
		// Already in a layout: do nothing. This also keeps addView from throwing for a view that
		// still has a parent.
		if (view.getParent() != null) {
			return;
		}
		// A width or height of -1 means wrap content; any other value is used as pixels.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				config.width == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : config.width,
				config.height == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : config.height);
		lp.leftMargin = config.posX;
		// Integer.MIN_VALUE marks an unset value: y then falls back to 0, and the font size is
		// left as it is.
		lp.topMargin = config.posY == Integer.MIN_VALUE ? 0 : config.posY;
		if (config.fontSize != Integer.MIN_VALUE) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.fontSize);
		}
		view.setTextColor(config.fontColor);
		view.setGravity(config.gravity);
		view.setText(config.text);
		view.setHint(config.prompt);
		layout.addView(view, lp);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
