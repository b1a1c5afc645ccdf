package org.egret.egretframeworknative.textinput;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.egretframeworknative.EGTJniShell;

/**
 * The custom edit view: on an editor action it hands its text to the engine and leaves the layout.
 */
class CustomEditView extends EditText implements TextView.OnEditorActionListener {

	private FrameLayout containLayout;

	public CustomEditView(Context context) {
		super(context);
		// One line, so the keyboard offers "done" instead of a new line.
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setOnEditorActionListener(this);
	}

	public void setContainLayout(FrameLayout layout) {
		containLayout = layout;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		while (EGTJniShell.getContentText().length() > 0) {
			EGTJniShell.deleteBackward();
		}
		EGTJniShell.insertText(getText().toString());
		EGTJniShell.handleKeyboardFinish();
		if (containLayout != null) {
			containLayout.removeView(this);
		}
		return true;
	}
}
