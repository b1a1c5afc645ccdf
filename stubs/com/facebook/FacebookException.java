package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (not served here): a failed login or share,
 * or the SDK used before sdkInitialize.
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
