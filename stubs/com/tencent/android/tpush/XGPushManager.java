package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the XG push SDK's XGPushManager (not served here): registerPush answers at once,
 * with onSuccess and a device token (a name-based UUID, in hex, of the package name and the
 * device's ANDROID_ID), or with onFail (ERROR_NO_DEVICE_ID) on a device without ANDROID_ID.
 * setTag logs the tag under "XGPushManager".
 */
public class XGPushManager {

	public static final int ERROR_NO_DEVICE_ID = 1;

	private static final String TAG = "XGPushManager";

	public static void registerPush(Context context, XGIOperateCallback callback) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.isEmpty()) {
			callback.onFail(null, ERROR_NO_DEVICE_ID, "the device has no ANDROID_ID");
			return;
		}
		String token = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + androidId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		if (XGPushConfig.isDebug()) {
			Log.d(TAG, "registered " + context.getPackageName() + " with token " + token);
		}
		callback.onSuccess(token, 0);
	}

	public static void setTag(Context context, String tag) {
		Log.i(TAG, "tag " + tag + " set for " + context.getPackageName());
	}
}
