/*
 * Parses one purchase JSON string, keeping the product id, developer payload and token, plus the
 * raw text for toString.
 */
package com.us.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// Missing keys do not throw, since optString falls back to a default; only unparsable JSON
		// raises JSONException.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
