package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for Google Mobile Ads' RewardedVideoAd (not served here): loadAd finishes later, on the
 * main looper: then isLoaded turns true and the listener gets onRewardedVideoAdLoaded (or
 * onRewardedVideoAdFailedToLoad when MobileAds is not initialized or no ad unit is given). show,
 * only when loaded and not paused, plays the video to the end: isLoaded turns false, then opened,
 * started, completed, onRewarded and closed. pause and resume follow the activity; after destroy
 * nothing loads or shows.
 */
public class RewardedVideoAd {

	private RewardedVideoAdListener listener;
	private String loadedAdUnitId;
	private boolean paused;
	private boolean destroyed;

	public RewardedVideoAd(Context context) {
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final String adUnitId, AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || listener == null) {
					return;
				}
				if (!MobileAds.canLoad(adUnitId)) {
					listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_INVALID_REQUEST);
					return;
				}
				loadedAdUnitId = adUnitId;
				listener.onRewardedVideoAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loadedAdUnitId != null;
	}

	public void show() {
		if (loadedAdUnitId == null || paused || destroyed) {
			return;
		}
		RewardItem reward = new RewardItem(loadedAdUnitId);
		loadedAdUnitId = null;
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoStarted();
		listener.onRewardedVideoCompleted();
		listener.onRewarded(reward);
		listener.onRewardedVideoAdClosed();
	}

	public void resume(Context context) {
		paused = false;
	}

	public void pause(Context context) {
		paused = true;
	}

	public void destroy(Context context) {
		destroyed = true;
		loadedAdUnitId = null;
		listener = null;
	}
}
