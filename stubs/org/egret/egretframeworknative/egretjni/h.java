package org.egret.egretframeworknative.egretjni;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import org.egret.egretframeworknative.EGTJniShell;

/**
 * Stand-in for the Egret runtime's watcher of the inline edit text (the engine is not rebuilt
 * here): it reports each edit to EGTJniShell as deletions and an insertion, and an editor action
 * as the end of input.
 */
public class h implements TextWatcher, TextView.OnEditorActionListener {

	private String text = "";

	public h() {
	}

	/** Sets the text that the next change is compared against. */
	public void a(String text) {
		this.text = text == null ? "" : text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String now = s.toString();
		int same = 0;
		while (same < text.length() && same < now.length() && text.charAt(same) == now.charAt(same)) {
			same++;
		}
		for (int i = same; i < text.length(); i++) {
			EGTJniShell.deleteBackward();
		}
		if (same < now.length()) {
			EGTJniShell.insertText(now.substring(same));
		}
		text = now;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		EGTJniShell.handleKeyboardFinish();
		return false;
	}
}
