package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer (not served here): only its Result, what a share or
 * message screen's success is reported with.
 */
public final class Sharer {

	private Sharer() {
	}

	public static class Result {
	}
}
