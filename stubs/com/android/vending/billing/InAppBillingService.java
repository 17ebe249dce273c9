// Stand-in for the Play billing service: supports in-app billing, owns nothing, and answers every buy unpaid (user cancelled) unless a test's own pay(...) call says otherwise.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {
	public final ArrayList<String> consumed = new ArrayList<String>();
	public String sku, payload;
	private String paidData, paidSignature;
	private final Context context;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		this.sku = sku;
		payload = developerPayload;
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Every token is accepted, even one never bought. The real service refuses a token the
		// user does not own.
		consumed.add(purchaseToken);
		return 0;
	}

	public void pay(String purchaseData, String signature) {
		paidData = purchaseData;
		paidSignature = signature;
	}

	// What the purchase screen hands back for the last buy.
	public Intent answer() {
		Intent result = new Intent().putExtra("RESPONSE_CODE", paidData == null ? 1 : 0);
		result.putExtra("INAPP_PURCHASE_DATA", paidData).putExtra("INAPP_DATA_SIGNATURE", paidSignature);
		paidData = paidSignature = null;
		return result;
	}
}
