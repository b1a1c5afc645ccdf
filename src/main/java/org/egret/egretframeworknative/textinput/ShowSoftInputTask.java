/*
 * Uses the context given at construction, not the edit text's own, to reach the input method
 * service. It requests the keyboard for op.editText with SHOW_IMPLICIT, so the system may decline.
 */
package org.egret.egretframeworknative.textinput;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Shows the soft keyboard for the inline edit text. */
class ShowSoftInputTask implements Runnable {

	private final TextInputOperator op;
	private final Context context;

	ShowSoftInputTask(TextInputOperator op, Context context) {
		this.op = op;
		this.context = context;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(op.editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
