package com.facebook.share.widget;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's ShareDialog (not served here): show starts the share screen
 * (ACTION_SHARE) for result under REQUEST_CODE; see LinkDialog.
 */
public class ShareDialog extends LinkDialog {

	public static final int REQUEST_CODE = 7102;
	public static final String ACTION_SHARE = "com.facebook.share.SHARE";

	public ShareDialog(Activity activity) {
		super(activity, REQUEST_CODE, ACTION_SHARE);
	}
}
