package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play services' GoogleSignInAccount (not served here): the signed-in account
 * as the sign-in screen handed it back (server auth code, and email when given).
 */
public class GoogleSignInAccount {

	private final String serverAuthCode;
	private final String email;

	GoogleSignInAccount(String serverAuthCode, String email) {
		this.serverAuthCode = serverAuthCode;
		this.email = email;
	}

	public String getServerAuthCode() {
		return serverAuthCode;
	}

	public String toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("serverAuthCode", serverAuthCode);
			json.putOpt("email", email);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
