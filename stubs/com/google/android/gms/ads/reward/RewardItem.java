package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' RewardItem (not served here): the reward for watching a rewarded
 * video to the end, named by the ad unit that gave it.
 */
public class RewardItem {

	private final String adUnitId;

	RewardItem(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	public String toString() {
		return "reward of " + adUnitId;
	}
}
