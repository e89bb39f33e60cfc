// Stand-in for the AppLovin ad SDK's interstitial: logs instead of showing an ad.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {

	public static void show(Activity activity) {
		Log.d("AppLovin", "interstitial shown");
	}
}
