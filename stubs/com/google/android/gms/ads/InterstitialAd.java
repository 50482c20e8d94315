// A stand-in for Google Mobile Ads here, not the SDK: a load finishes a second later on the main
// thread, and show() shows no ad, so the ad is at once closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class InterstitialAd {
	private final Handler handler;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "interstitial load " + adUnitId);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			}
		}, 1000);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("Ads", "interstitial show " + adUnitId);
		loaded = false;
		if (adListener != null)
			adListener.onAdClosed();
	}
}
