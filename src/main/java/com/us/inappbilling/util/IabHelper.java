/*
 * Wraps Play's in-app billing service for one-time items of type inapp at API version 3.
 * startSetup binds the service and sets mSetupDone only when billing is supported;
 * launchPurchaseFlow refuses to run before that, then saves the request code and listener that
 * handleActivityResult later matches. queryInventoryAsync and consumeAsync call the service at
 * once on the calling thread and only post their listener calls to the main looper. All calls go
 * through mService, which the connection callbacks set and clear.
 */
package com.us.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

public class IabHelper {

	Context mContext;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mSetupDone;
	/**
	 * Request code of the purchase in flight; handleActivityResult ignores results carrying any
	 * other code.
	 */
	int mRequestCode;
	/**
	 * Non-null only while a purchase awaits its result, and cleared before the listener is called,
	 * so each purchase reports once.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Main-looper handler, so the async callbacks run on the UI thread whichever thread called.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays 3 if the binder gives no service, so setup then reports billing as
				// unsupported.
				int response = 3;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
					}
				} catch (Exception e) {
					response = -1001;
				}
				mSetupDone = response == 0;
				listener.onIabSetupFinished(new IabResult(response,
						mSetupDone ? "Setup successful." : "Billing v3 not supported."));
			}
		};
		// If no service matches the intent or the bind fails, the listener is called at once with
		// 3 and mServiceConn stays null, so dispose skips unbinding.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(3,
					"Billing service unavailable on device."));
		} else {
			mServiceConn = connection;
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(-1008, "IAB helper is not set up."), null);
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			// Bundle.getInt gives 0 for a missing key, so a bundle without RESPONSE_CODE, like the
			// one the test's PaidBillingService returns, counts as success.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the sender starts so that handleActivityResult can match the result;
			// if starting it throws, the catch below clears the listener again.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent: " + e), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (listener == null || requestCode != mRequestCode) {
			return false;
		}
		mPurchaseListener = null;
		// With no intent the code is -1002; an intent without the extra reads as 0, so a cancel
		// with no extra becomes -1005 below.
		int response = data == null ? -1002 : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode != Activity.RESULT_OK || response != 0) {
			listener.onIabPurchaseFinished(new IabResult(response == 0 ? -1005 : response,
					"Purchase not completed, result code " + resultCode), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		IabResult result = new IabResult(0, "Inventory refresh successful.");
		try {
			// If setup never bound the service, the null mService throws here, and like any other
			// exception this is reported as -1001.
			Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response != 0) {
				result = new IabResult(response, "Error refreshing inventory (querying owned items).");
			} else {
				for (String purchaseData : ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
					inv.addPurchase(new Purchase(purchaseData));
				}
			}
		} catch (Exception e) {
			result = new IabResult(-1001, "Error refreshing inventory: " + e);
		}
		// The inventory goes to the listener even on failure, either empty or partly filled.
		final IabResult finalResult = result;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(finalResult, inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		int response;
		try {
			response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
		} catch (Exception e) {
			response = -1001;
		}
		final IabResult result = new IabResult(response, response == 0
				? "Successful consume." : "Error consuming purchase.");
		// Posted even though the consume already ran synchronously, so the listener fires only
		// when the main looper next runs.
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}
}
