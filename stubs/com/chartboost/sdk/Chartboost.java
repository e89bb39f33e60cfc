// Stand-in for the Chartboost ad SDK: logs each call and shows no ad.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Calls only log; showInterstitial asks the delegate but shows no ad, whereas the real SDK
 * displays one.
 */
public class Chartboost {

	private static final String TAG = "Chartboost";
	private static final Chartboost sharedChartboost = new Chartboost();
	private ChartboostDelegate delegate;

	public static Chartboost sharedChartboost() {
		return sharedChartboost;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
		Log.d(TAG, "onCreate " + appId);
	}

	public void onStart(Activity activity) {
		Log.d(TAG, "onStart");
	}

	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
	}

	public void startSession() {
		Log.d(TAG, "session started");
	}

	public void cacheInterstitial() {
		Log.d(TAG, "interstitial cached");
	}

	public void cacheMoreApps() {
		Log.d(TAG, "more apps cached");
	}

	public void showInterstitial() {
		if (delegate.shouldDisplayInterstitial("Default")) {
			Log.d(TAG, "interstitial shown");
		}
	}
}
