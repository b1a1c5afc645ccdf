package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ResultRouter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager (not served here): logInWithReadPermissions starts
 * the login screen (ACTION_LOGIN, with the permissions and the login behavior) for result under
 * REQUEST_CODE. The screen answers RESULT_OK with the token in EXTRA_TOKEN, or RESULT_CANCELED;
 * the CallbackManager given to registerCallback turns that into the callback's onSuccess,
 * onCancel or onError. The token of a successful login is the current one until logOut.
 */
public class LoginManager {

	public static final int REQUEST_CODE = 7101;
	public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
	public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
	public static final String EXTRA_BEHAVIOR = "com.facebook.login.behavior";
	public static final String EXTRA_TOKEN = "com.facebook.login.token";

	private static LoginManager instance;

	private LoginBehavior behavior;
	private AccessToken currentToken;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public LoginManager setLoginBehavior(LoginBehavior behavior) {
		this.behavior = behavior;
		return this;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		ResultRouter.register(callbackManager, REQUEST_CODE, callback, new ResultRouter.Reader<LoginResult>() {
			@Override
			public LoginResult read(Intent data) {
				String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
				if (token == null || token.isEmpty()) {
					return null;
				}
				currentToken = new AccessToken(token);
				return new LoginResult(currentToken);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		if (!FacebookSdk.isInitialized()) {
			throw new FacebookException("login before FacebookSdk.sdkInitialize");
		}
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		if (behavior != null) {
			intent.putExtra(EXTRA_BEHAVIOR, behavior.name());
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		currentToken = null;
	}
}
