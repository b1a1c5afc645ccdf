package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ResultRouter;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Part of the stand-in for the Facebook SDK's share widgets (not served here): what ShareDialog
 * and MessageDialog have in common. show starts the dialog's screen for result under its request
 * code, with the link content in the intent's extras; the screen answers RESULT_OK (onSuccess with
 * a Sharer.Result), RESULT_CANCELED (onCancel) or anything else (onError).
 */
abstract class LinkDialog {

	private final Activity activity;
	private final int requestCode;
	private final String action;

	LinkDialog(Activity activity, int requestCode, String action) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.action = action;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		ResultRouter.register(callbackManager, requestCode, callback, new ResultRouter.Reader<Sharer.Result>() {
			@Override
			public Sharer.Result read(Intent data) {
				return new Sharer.Result();
			}
		});
	}

	public void show(ShareLinkContent content) {
		if (!FacebookSdk.isInitialized()) {
			throw new FacebookException("share before FacebookSdk.sdkInitialize");
		}
		Intent intent = new Intent(action);
		content.writeTo(intent);
		activity.startActivityForResult(intent, requestCode);
	}
}
