/*
 * Reads op.editText only when run. Its context yields the input method service, and its window
 * token names the window whose keyboard is closed.
 */
package org.egret.egretframeworknative.textinput;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Hides the soft keyboard of the inline edit text. */
class HideSoftInputTask implements Runnable {

	private final TextInputOperator op;

	HideSoftInputTask(TextInputOperator op) {
		this.op = op;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) op.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(op.editText.getWindowToken(), 0);
	}
}
