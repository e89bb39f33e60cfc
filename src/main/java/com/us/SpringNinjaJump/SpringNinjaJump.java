/*
 * Runs the game's only activity. It loads the native "game" library, starts the Chartboost session
 * and the billing helper, and shows startup interstitials unless the stored "REMOVEADS" preference
 * is true. Callers reach the activity through the static methods Gameover, RemoveAds and
 * GameStart, which post messages to handlMsg, so all ad and purchase work runs on that handler's
 * thread. Buying the remove-ads item goes through launchPurchaseFlow, onActivityResult, the
 * purchase listener, an inventory query and a consume. Only a successful consume sets the
 * preference. Static fields hold the activity, handler, preferences and billing helper that these
 * static entry points share.
 */
package com.us.SpringNinjaJump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.us.inappbilling.util.IabHelper;
import com.us.inappbilling.util.IabResult;
import com.us.inappbilling.util.Inventory;
import com.us.inappbilling.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SpringNinjaJump extends Cocos2dxActivity {

	static {
		// Loads the native library once, when the class is initialized, which happens before any
		// instance's onCreate runs.
		System.loadLibrary("game");
	}

	public static final String TAG = "Chartboost";
	public static Chartboost cb;
	/**
	 * Set in onCreate; the handler uses it to reach runOnUiThread.
	 */
	public static Activity c;
	final String ADMOB_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
	static AdRequest.Builder adRequestBuilder;
	static AdView adView;
	/**
	 * Static so the static billing listeners can write the remove-ads flag; the editor is created
	 * once in onCreate and reused by mConsumeFinishedListener.
	 */
	static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editor;
	InterstitialAd interstitial;
	static String APP_TITLE = "Penguin Race";
	static String APP_PNAME = "com.us.PenguinRace";

	// In-App Changes
	String key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private static final String InAppTAG = "com.us.inappbilling";
	static IabHelper mHelper;
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	/**
	 * Values for Message.what on handlMsg; these ints are separate from the "REMOVEADS" preference
	 * key string.
	 */
	private static final int REMOVEADS = 2;
	private static final int GAMEOVER = 1;
	private static final int SHOWBANNER = 3;

	// Remove-ads product
	static final String ITEM_SKU = "removeads";
	/**
	 * Game overs counted since the last AdMob interstitial; it goes back to 0 inside the UI
	 * runnable that loads the ad.
	 */
	static int count = 0;

	/**
	 * Every should-callback returns true, so interstitials and more-apps pages may be requested
	 * and shown at any time, including the first session; the did-callbacks ignore their events.
	 */
	private static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public void didFailToLoadUrl(String url) {
			// do nothing
		}

		@Override
		public void didCacheInterstitial(String location) {
			// do nothing

		}

		@Override
		public void didFailToLoadInterstitial(String interstitialLocation) {

		}

		@Override
		public void didDismissInterstitial(String location) {
			// do nothing

		}

		@Override
		public void didCloseInterstitial(String location) {
			// do nothing

		}

		@Override
		public void didClickInterstitial(String location) {
			// do nothing

		}

		@Override
		public void didShowInterstitial(String location) {
			// do nothing

		}

		@Override
		public void didFailToLoadMoreApps() {
			// do nothing

		}

		@Override
		public void didCacheMoreApps() {

		}

		@Override
		public void didDismissMoreApps() {
			// do nothing

		}

		@Override
		public void didCloseMoreApps() {
			// do nothing

		}

		@Override
		public void didClickMoreApps() {
			// do nothing

		}

		@Override
		public void didShowMoreApps() {
			// do nothing

		}
	};

	/**
	 * Static so the static entry points can post to it. It is assigned only in onCreate, so
	 * calling Gameover, RemoveAds or GameStart before then throws NullPointerException.
	 */
	private static Handler handlMsg;
	ConnectionDetector cd;
	/**
	 * Read once in onCreate; every later ad and purchase check in this class uses that snapshot.
	 */
	boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		c = this;
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();
		final String appId = "YOUR_CHARTBOOST_APP_ID";
		final String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		cb = Chartboost.sharedChartboost();

		// Registers the credentials and delegate before the session starts and content is cached.
		cb.onCreate(this, appId, appSignature, chartBoostDelegate);
		cb.startSession();

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPreferences.edit();
		cb.cacheInterstitial();
		cb.cacheMoreApps();
		// Shown at launch unless the ads were removed; unlike the AppLovin ad below, this check
		// ignores connectivity.
		if (!sharedPreferences.getBoolean("REMOVEADS", false)) {
			cb.showInterstitial();
		}

		if (isInternetPresent) {
			boolean checkAds = sharedPreferences.getBoolean("REMOVEADS", false);
			System.out.println("//////////////checkAds///////////////" + checkAds);
			if (!checkAds) {
				AppLovinInterstitialAd.show(this);
			}
		}

		// StartUp In-App
		mHelper = new IabHelper(this, key);
		// Setup is asynchronous and its result is only logged; nothing records whether billing is
		// ready.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(InAppTAG, "In-app Billing setup failed:" + result);
				} else {
					// Hooray, IAB is fully set up!
					Log.d(InAppTAG, "In-app Billing is set up OK");
				}
			}
		});

		// A no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so handleMessage runs there even when the static methods are called from another
		// thread.
		handlMsg = new Handler() {
			AlertDialog alertDialog;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GAMEOVER:

					if (isInternetPresent) {

						boolean checkAds = sharedPreferences.getBoolean("REMOVEADS", false);
						if (!checkAds) {
							// Only online, ad-free game overs are counted. Four game overs leave
							// count at 4; the fifth makes 5, 5 % 5 == 0, and an interstitial is
							// scheduled. The runnable then resets count to 0, so the next ad needs
							// five more.
							count++;
							System.out.println("Count== " + count);
							// Every fifth game over shows an AdMob interstitial
							if (count % 5 == 0) {
								c.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										count = 0;
										// A new InterstitialAd is built for each showing; the
										// previous one is dropped.
										interstitial = new InterstitialAd(SpringNinjaJump.this);

										// Insert the Ad Unit ID
										interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

										// Request for Ads
										AdRequest adRequest = new AdRequest.Builder()
												.addTestDevice(
														AdRequest.DEVICE_ID_EMULATOR)
												.addTestDevice("")
												.build();
										// Load ads into Interstitial Ads
										interstitial.loadAd(adRequest);
										// The ad is shown as soon as loading finishes; the
										// isLoaded check guards the show call.
										interstitial
												.setAdListener(new AdListener() {
													public void onAdLoaded() {
														System.out
																.println("//////////////onAdLoaded////////////////");
														if (interstitial.isLoaded()) {
															interstitial.show();
														}
													}
												});
									}
								});
							}
						}
					}

					break;
				case REMOVEADS:
					if (isInternetPresent) {
						boolean checkAds = sharedPreferences.getBoolean("REMOVEADS", false);
						if (!checkAds) {
							// The result comes back through onActivityResult, which passes it to
							// mHelper and from there to mPurchaseFinishedListener.
							mHelper.launchPurchaseFlow(
									SpringNinjaJump.this, ITEM_SKU, RC_REQUEST,
									mPurchaseFinishedListener, "");
						} else {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SpringNinjaJump.this);
							alertDialogBuilder.setMessage("AllReady Purchased");
							alertDialogBuilder.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SpringNinjaJump.this);
						alertDialogBuilder.setMessage("No Internet Connection found....");
						alertDialogBuilder.setPositiveButton(
								"Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// This is the handler's alertDialog field, assigned below
										// before any click can happen, so the click cancels this
										// dialog.
										alertDialog.cancel();
									}
								});
						alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}

					break;
				case SHOWBANNER:
					if (sharedPreferences.getBoolean("REMOVEADS", false)) {
						break;
					}
					try {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screen_height = dm.heightPixels;
						// The float cast avoids integer division, which would give 160/480 = 0. At
						// 1920 px and 480 dpi: 1920 × (160/480) = 640 dp.
						float screen_height_in_dp = screen_height
								* ((float) DisplayMetrics.DENSITY_DEFAULT / dm.densityDpi);
						RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						adView = new AdView(SpringNinjaJump.this);
						adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						adView.setAdSize(AdSize.SMART_BANNER);
						adView.setAdUnitId(ADMOB_ID);
						Log.d("MainActivity 1 : ", " : screen_height_in_dp : "
								+ screen_height_in_dp + " : dm.densityDpi : "
								+ dm.densityDpi);
						// Continuing the example: 640 / 2.1527274 ≈ 297.3 dp, which becomes about
						// 891.9 px at density 3 and is truncated to 891 as the banner's y offset.
						adView.setY((int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								screen_height_in_dp / 2.1527274f, getResources()
										.getDisplayMetrics()));

						AdRequest request = new AdRequest.Builder().build();
						adView.loadAd(request);
						// Layers the banner over the existing content; each SHOWBANNER message
						// adds another new AdView.
						SpringNinjaJump.this.addContentView(adView, adParams);
					} catch (Exception e) {
						Log.d("", "error: " + e);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Billing is released before the superclass teardown; Chartboost is torn down only if the
		// device was online at launch, the same condition onStart uses.
		mHelper.dispose();
		super.onDestroy();
		if (isInternetPresent) {
			cb.onDestroy(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isInternetPresent) {
			cb.onStart(this);
		}
	}

	public static void RemoveAds() {
		Message msg = new Message();
		msg.what = REMOVEADS;
		handlMsg.sendMessage(msg);
	}

	public static void GameStart() {
		Message msg = new Message();
		msg.what = SHOWBANNER;
		handlMsg.sendMessage(msg);
	}

	public static void consumeItem() {

		mHelper.queryInventoryAsync(mReceivedInventoryListener);
	}

	// CallBack for Activity Result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is offered to mHelper first; its return value decides whether the
		// superclass also sees it.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}

	}

	// InApp On ItemPurchaseFinished Listener
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		// A failed purchase or a rejected payload stops here. A successful ITEM_SKU purchase is
		// consumed next, and only a successful consume stores the flag.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(InAppTAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				System.out
						.println("Error purchasing. Authenticity verification failed.");
				return;
			}
			Log.d(InAppTAG, "Purchase successful.");

			if (purchase.getSku().equals(ITEM_SKU)) {
				consumeItem();
			}
		}
	};

	// Item Consume listener
	static IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Finds the owned ITEM_SKU purchase in the inventory and consumes it; if the query fails,
		// nothing is stored and ads stay on.
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {

			if (result.isFailure()) {
				System.out.println("Failed to query inventory: " + result);
			} else {

				Log.d(InAppTAG, "Query inventory was successful.");
				mHelper.consumeAsync(inv.getPurchase(ITEM_SKU),
						mConsumeFinishedListener);
			}
		}
	};

	// ConsumeItem
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(InAppTAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				System.out.println("Congrats!! InApp Completed");
				// Every ad path reads this key, so ads stop from the next check on; commit writes
				// it synchronously.
				editor.putBoolean("REMOVEADS", true);
				editor.commit();
			} else {
				System.out.println("InApp Failed now play games");
				System.out.println("Error while consuming: " + result);
			}
			Log.d(InAppTAG, "End consumption flow.");
		}
	};

	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		// The payload is not checked; every purchase is accepted.
		return true;
	}

	/**
	 * Only posts the message; the counting and ad display happen in handleMessage on the handler's
	 * thread.
	 */
	public static void Gameover() {
		Message msg = new Message();
		msg.what = GAMEOVER;
		handlMsg.sendMessage(msg);
	}

}
