package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the XG push SDK's XGPushManager (not served here): registerPush answers at once,
 * with onSuccess and a device token (a hex SHA-1 digest of the package name and the device's
 * ANDROID_ID), or with onFail (ERROR_NO_DEVICE_ID) on a device without ANDROID_ID. setTag logs the
 * tag under "XGPushManager".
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
		String token = hexDigest(context.getPackageName() + ":" + androidId);
		if (XGPushConfig.isDebug()) {
			Log.d(TAG, "registered " + context.getPackageName() + " with token " + token);
		}
		callback.onSuccess(token, 0);
	}

	public static void setTag(Context context, String tag) {
		Log.i(TAG, "tag " + tag + " set for " + context.getPackageName());
	}

	private static String hexDigest(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
