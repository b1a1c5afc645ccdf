package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope (not served here): an OAuth scope, by its URI, which
 * toString gives back.
 */
public class Scope {

	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
