package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginBehavior (not served here): which way the login screen
 * should log in. The chosen name goes to the login screen in LoginManager.EXTRA_BEHAVIOR.
 */
public enum LoginBehavior {
	NATIVE_ONLY,
	WEB_ONLY,
	WEB_VIEW_ONLY,
	DEVICE_AUTH
}
