package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' GoogleSignIn (not served here): getClient makes the client
 * whose intent starts the sign-in screen (ACTION_SIGN_IN). The screen's result data carries the
 * server auth code in EXTRA_SERVER_AUTH_CODE;
 * getSignedInAccountFromIntent gives a Task with that account, or a Task failed with an
 * ApiException (SIGN_IN_FAILED) when the data is null or has no code.
 */
public class GoogleSignIn {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
	public static final String EXTRA_SCOPES = "com.google.android.gms.auth.scopes";
	public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.serverClientId";
	public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.requestEmail";
	public static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.serverAuthCode";
	public static final int SIGN_IN_FAILED = 1;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String code = data == null ? null : data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
		if (code == null || code.isEmpty()) {
			return Task.failed(new ApiException(SIGN_IN_FAILED, "the sign-in screen gave no account"));
		}
		return Task.succeeded(new GoogleSignInAccount(code));
	}
}
