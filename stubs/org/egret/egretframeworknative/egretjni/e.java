package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Stand-in for the Egret runtime's inline edit text (the engine is not rebuilt here): a plain
 * EditText whose length can be limited.
 */
public class e extends EditText {

	public e(Context context) {
		super(context);
	}

	/** Limits the text to maxLength characters; a value <= 0 means no limit. */
	public void setTextMaxLength(int maxLength) {
		if (maxLength > 0) {
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		} else {
			setFilters(new InputFilter[0]);
		}
	}
}
