package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager (not served here): the activity hands every
 * result it gets to onActivityResult, which passes it to the callback registered for that request
 * code and returns true, or returns false for a code it does not know.
 */
public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new ResultRouter();
		}
	}
}
