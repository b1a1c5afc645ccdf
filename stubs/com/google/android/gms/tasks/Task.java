package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Google Play services' Task (not served here): the outcome of a call, here always
 * complete when handed out, either with a result or with the exception it failed with.
 */
public class Task<T> {

	private final T result;
	private final Exception exception;

	private Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <T> Task<T> succeeded(T result) {
		return new Task<T>(result, null);
	}

	public static <T> Task<T> failed(Exception exception) {
		return new Task<T>(null, exception);
	}

	/** The result; throws the failure when it is an X, otherwise wraps it in an IllegalStateException. */
	public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
		if (exception != null) {
			if (exceptionType.isInstance(exception)) {
				throw exceptionType.cast(exception);
			}
			throw new IllegalStateException(exception);
		}
		return result;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}
}
