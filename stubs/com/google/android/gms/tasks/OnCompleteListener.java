package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnCompleteListener (not served here): told when a Task is
 * complete.
 */
public interface OnCompleteListener<T> {

	void onComplete(Task<T> task);
}
