package com.facebook.share.widget;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's MessageDialog (not served here): show starts the message screen
 * (ACTION_MESSAGE) for result under REQUEST_CODE; see LinkDialog.
 */
public class MessageDialog extends LinkDialog {

	public static final int REQUEST_CODE = 7103;
	public static final String ACTION_MESSAGE = "com.facebook.share.MESSAGE";

	public MessageDialog(Activity activity) {
		super(activity, REQUEST_CODE, ACTION_MESSAGE);
	}
}
