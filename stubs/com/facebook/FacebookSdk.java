package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (not served here): sdkInitialize keeps the
 * application context, and the login and share screens refuse to start before it; with debug
 * enabled, every result handed to a CallbackManager is logged.
 */
public class FacebookSdk {

	private static Context context;
	private static boolean debug;

	public static void sdkInitialize(Context applicationContext) {
		context = applicationContext;
	}

	public static void setIsDebugEnabled(boolean enabled) {
		debug = enabled;
	}

	public static boolean isInitialized() {
		return context != null;
	}

	public static boolean isDebugEnabled() {
		return debug;
	}
}
