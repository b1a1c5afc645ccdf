package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for Google Mobile Ads' MobileAds (not served here): initialize keeps the app's AdMob
 * ID, and ads load only after it; getRewardedVideoAdInstance makes a rewarded video ad.
 */
public class MobileAds {

	private static String appId;

	public static void initialize(Context context, String applicationId) {
		appId = applicationId;
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd(context);
	}

	/** Whether an ad for adUnitId can load: after initialize, with an ad unit. */
	public static boolean canLoad(String adUnitId) {
		return appId != null && !appId.isEmpty() && adUnitId != null && !adUnitId.isEmpty();
	}
}
