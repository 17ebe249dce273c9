/*
 * One purchase as the billing service reported it. The signed JSON and its signature are kept
 * unchanged, and the payload and token are read from the JSON once.
 */
package com.zennobex.android.gpv3purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mDeveloperPayload;
	String mToken;

	// jsonPurchaseInfo is the purchase data as the billing service signed it.
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Throws JSONException when the data is not a JSON object. IabHelper's callers catch that.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives "" for a missing key, so the payload and token are never null. For
		// example, the JSON {} gives token "".
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
