package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ApiException (not served here): a call to Play services that
 * failed, with the status code it failed with.
 */
public class ApiException extends Exception {

	private final int statusCode;

	public ApiException(int statusCode, String message) {
		super(statusCode + ": " + message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
