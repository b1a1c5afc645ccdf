package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the XG push SDK's XGPushConfig (not served here): enableDebug turns on the
 * XGPushManager's debug log.
 */
public class XGPushConfig {

	private static boolean debug;

	public static void enableDebug(Context context, boolean enabled) {
		debug = enabled;
	}

	static boolean isDebug() {
		return debug;
	}
}
