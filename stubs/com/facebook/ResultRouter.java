package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * Part of the stand-in for the Facebook SDK (not served here): the CallbackManager that
 * CallbackManager.Factory makes. The login manager and the share and message dialogs register
 * their callback under the request code of their screen; a result for that code becomes
 * onSuccess (RESULT_OK with what the reader needs), onCancel (RESULT_CANCELED) or onError.
 */
public class ResultRouter implements CallbackManager {

	/** Reads the success value out of a RESULT_OK result (data may be null); null when it lacks one. */
	public interface Reader<T> {
		T read(Intent data);
	}

	private interface Route {
		void deliver(int resultCode, Intent data);
	}

	private final HashMap<Integer, Route> routes = new HashMap<Integer, Route>();

	public static <T> void register(CallbackManager manager, final int requestCode, final FacebookCallback<T> callback, final Reader<T> reader) {
		((ResultRouter) manager).routes.put(requestCode, new Route() {
			@Override
			public void deliver(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
					return;
				}
				T value = resultCode == Activity.RESULT_OK ? reader.read(data) : null;
				if (value != null) {
					callback.onSuccess(value);
				} else {
					callback.onError(new FacebookException("request " + requestCode + " failed with result code " + resultCode));
				}
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Route route = routes.get(requestCode);
		if (route == null) {
			return false;
		}
		if (FacebookSdk.isDebugEnabled()) {
			Log.d("FacebookSdk", "result " + resultCode + " for request " + requestCode);
		}
		route.deliver(resultCode, data);
		return true;
	}
}
