package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (not served here): the token the login screen
 * handed back.
 */
public class AccessToken {

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
