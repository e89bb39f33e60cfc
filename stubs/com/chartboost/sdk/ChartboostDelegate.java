// Stand-in for the Chartboost SDK's delegate: the callbacks the game's activity overrides.
package com.chartboost.sdk;

/**
 * Callbacks the Chartboost stub holds; of these it calls only shouldDisplayInterstitial, with the
 * location "Default".
 */
public interface ChartboostDelegate {
	boolean shouldDisplayLoadingViewForMoreApps();
	boolean shouldRequestInterstitial(String location);
	boolean shouldDisplayInterstitial(String location);
	boolean shouldRequestMoreApps();
	boolean shouldDisplayMoreApps();
	boolean shouldRequestInterstitialsInFirstSession();
	void didFailToLoadUrl(String url);
	void didCacheInterstitial(String location);
	void didFailToLoadInterstitial(String location);
	void didDismissInterstitial(String location);
	void didCloseInterstitial(String location);
	void didClickInterstitial(String location);
	void didShowInterstitial(String location);
	void didFailToLoadMoreApps();
	void didCacheMoreApps();
	void didDismissMoreApps();
	void didCloseMoreApps();
	void didClickMoreApps();
	void didShowMoreApps();
}
