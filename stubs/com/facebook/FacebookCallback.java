package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (not served here): how the outcome of a login
 * or share screen is reported.
 */
public interface FacebookCallback<T> {

	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
