package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' GoogleSignInOptions (not served here): what the sign-in screen
 * is asked for (scopes, a server auth code for a server client ID, the email). GoogleSignInClient
 * puts them into the sign-in screen's intent.
 */
public class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<String>(), null, false);

	final ArrayList<String> scopes;
	final String serverClientId;
	final boolean email;

	private GoogleSignInOptions(ArrayList<String> scopes, String serverClientId, boolean email) {
		this.scopes = scopes;
		this.serverClientId = serverClientId;
		this.email = email;
	}

	public static class Builder {
		private final ArrayList<String> scopes;
		private String serverClientId;
		private boolean email;

		public Builder(GoogleSignInOptions options) {
			scopes = new ArrayList<String>(options.scopes);
			serverClientId = options.serverClientId;
			email = options.email;
		}

		public Builder requestScopes(Scope scope) {
			scopes.add(scope.toString());
			return this;
		}

		public Builder requestServerAuthCode(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public Builder requestEmail() {
			email = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(new ArrayList<String>(scopes), serverClientId, email);
		}
	}
}
