package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (not served here): a request for an ad, with nothing
 * set on it. ERROR_INVALID_REQUEST is the load error when MobileAds is not initialized or
 * the ad has no ad unit.
 */
public class AdRequest {

	public static final int ERROR_INVALID_REQUEST = 1;

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
