/*
 * Robolectric tests of SpringNinjaJump's ads and its remove-ads purchase. The ad classes only log,
 * and the tests count those lines by tag. launch sets the REMOVEADS preference and connectivity,
 * resets the static count, builds the activity and drains the main looper. Later steps call the
 * activity's static entry points and idle again so that posted work runs.
 */
package com.us.SpringNinjaJump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SpringNinjaJumpTest {

	static final String PURCHASE = "{\"productId\":\"removeads\",\"purchaseToken\":\"token\"}";

	/**
	 * Billing service bound in paidPurchaseSavesRemoveAds. It supports billing and returns a buy
	 * intent and one owned PURCHASE, with no RESPONSE_CODE key, which IabHelper reads as 0.
	 */
	static class PaidBillingService extends IInAppBillingService.Stub {

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Collections.singletonList(PURCHASE)));
			return bundle;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// Any token other than the one in PURCHASE fails to consume, with 8.
			return purchaseToken.equals("token") ? 0 : 8;
		}
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static boolean removeAds() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("REMOVEADS", false);
	}

	static SpringNinjaJump launch(boolean online, boolean removeAds) {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("REMOVEADS", removeAds).commit();
		// Only the offline case touches connectivity, and nothing restores it, so every later
		// launch in the same test stays offline; offline launches therefore come last.
		if (!online) {
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		// Reset because the field is static and would otherwise carry over from an earlier launch
		// in the same test.
		SpringNinjaJump.count = 0;
		SpringNinjaJump activity = Robolectric.setupActivity(SpringNinjaJump.class);
		idle();
		return activity;
	}

	/**
	 * AdMob's message continues with the unit id, hence the prefix match. The log keeps growing
	 * within a test, so the counts add up across launches.
	 */
	static int shown(String tag) {
		int shown = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith("interstitial shown")) {
				shown++;
			}
		}
		return shown;
	}

	static void gameOvers(int times) {
		for (int i = 0; i < times; i++) {
			SpringNinjaJump.Gameover();
			idle();
		}
	}

	/**
	 * Returns the message of the newest alert dialog after RemoveAds.
	 */
	static String removeAdsDialog(boolean online, boolean removeAds) {
		launch(online, removeAds);
		SpringNinjaJump.RemoveAds();
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void launchShowsInterstitialOnlyOnlineWithoutRemoveAds() {
		launch(true, false);
		// Because the counts add up, the unchanged 1s below mean that neither the remove-ads
		// launch nor the offline one showed another interstitial.
		assertEquals(1, shown("AppLovin"));
		assertEquals(1, shown("Chartboost"));
		launch(true, true);
		assertEquals(1, shown("AppLovin"));
		assertEquals(1, shown("Chartboost"));
		launch(false, false);
		assertEquals(1, shown("AppLovin"));
	}

	@Test
	public void gameStartAddsBannerWithoutRemoveAds() {
		for (boolean removeAds : new boolean[] {false, true}) {
			SpringNinjaJump activity = launch(true, removeAds);
			SpringNinjaJump.GameStart();
			idle();
			ViewGroup content = activity.findViewById(android.R.id.content);
			// The last child of the content view must be an AdView exactly when ads are not
			// removed.
			assertEquals(!removeAds, content.getChildAt(content.getChildCount() - 1) instanceof AdView);
		}
	}

	@Test
	public void everyFifthGameOverShowsInterstitial() {
		launch(true, false);
		// Four game overs show no AdMob interstitial, the fifth shows one and ten show two; the
		// remove-ads and offline runs must add none.
		gameOvers(4);
		assertEquals(0, shown("AdMob"));
		gameOvers(1);
		assertEquals(1, shown("AdMob"));
		gameOvers(5);
		assertEquals(2, shown("AdMob"));
		launch(true, true);
		gameOvers(5);
		launch(false, false);
		gameOvers(5);
		assertEquals(2, shown("AdMob"));
	}

	@Test
	public void removeAdsSaysWhyNoPurchaseStarts() {
		assertEquals("AllReady Purchased", removeAdsDialog(true, true));
		assertEquals("No Internet Connection found....", removeAdsDialog(false, false));
	}

	@Test
	public void removeAdsWithoutPlayBillingStaysUnpaid() {
		SpringNinjaJump activity = launch(true, false);
		SpringNinjaJump.RemoveAds();
		idle();
		// No billing service resolves here, so startSetup reports it unavailable and no purchase
		// activity may start.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(removeAds());
	}

	@Test
	public void paidPurchaseSavesRemoveAds() {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "Billing";
		// The resolve entry lets IabHelper's queryIntentServices check pass, and the bind mapping
		// hands it PaidBillingService as the binder.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"),
				new PaidBillingService());
		SpringNinjaJump activity = launch(true, false);
		Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE);

		SpringNinjaJump.RemoveAds();
		idle();
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
		// The wrong request code should be ignored. The cancel then ends the pending purchase,
		// which IabHelper reports as -1005 because the intent has no RESPONSE_CODE, so REMOVEADS
		// stays false.
		activity.onActivityResult(SpringNinjaJump.RC_REQUEST + 1, Activity.RESULT_OK, paid);
		activity.onActivityResult(SpringNinjaJump.RC_REQUEST, Activity.RESULT_CANCELED, paid);
		idle();
		assertFalse(removeAds());

		// A second flow is needed because the cancel cleared the pending listener; only this OK
		// result should save REMOVEADS.
		SpringNinjaJump.RemoveAds();
		idle();
		activity.onActivityResult(SpringNinjaJump.RC_REQUEST, Activity.RESULT_OK, paid);
		idle();
		assertTrue(removeAds());
	}
}
