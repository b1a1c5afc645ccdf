package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' GoogleSignInClient (not served here): getSignInIntent is the
 * sign-in screen's intent (GoogleSignIn.ACTION_SIGN_IN, carrying the options in the EXTRA_*
 * extras); signOut gives a completed Task.
 */
public class GoogleSignInClient {

	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
		intent.putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, options.scopes);
		intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
		intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.email);
		return intent;
	}

	public Task<Void> signOut() {
		return Task.succeeded(null);
	}
}
