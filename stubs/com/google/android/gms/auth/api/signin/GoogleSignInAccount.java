package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' GoogleSignInAccount (not served here): the signed-in account
 * as the sign-in screen handed it back (its server auth code).
 */
public class GoogleSignInAccount {

	private final String serverAuthCode;

	GoogleSignInAccount(String serverAuthCode) {
		this.serverAuthCode = serverAuthCode;
	}

	public String getServerAuthCode() {
		return serverAuthCode;
	}
}
