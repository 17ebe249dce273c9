/*
 * Drives Play in-app billing v3 through a bound IInAppBillingService. startSetup binds and checks
 * support, and mService stays null until that check succeeds, after a disconnect and after
 * dispose. queryInventoryAsync, launchPurchaseFlow and consumeAsync call the service directly on
 * the calling thread. They report IABHELPER_ERROR when mService is null, because the resulting
 * exception is caught. launchPurchaseFlow stores a request code and listener, which
 * handleActivityResult matches and then clears, so only one purchase flow can be pending.
 */
package com.zennobex.android.gpv3purchase.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing v3 over the Play billing service. Each purchase must carry a signature that the
 * public key given to the constructor verifies.
 */
public class IabHelper {
	/**
	 * IabResult.isSuccess compares against this value, so every other code counts as failure.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Negative code for failures the helper detects itself: no service, a thrown call, a missing
	 * result or a rejected signature.
	 */
	public static final int IABHELPER_ERROR = -1000;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	private final String TAG = "IabHelper";

	/**
	 * Holds the application context, not the one passed in, so bind and unbind use the same
	 * context and no activity is kept.
	 */
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Null means setup has not succeeded, or the service was disconnected or disposed.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Set only when a buy intent was started. The listener is cleared again once
	 * handleActivityResult consumes the result.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Android delivers these callbacks on the main thread. If the service reconnects later,
		// onServiceConnected runs again and calls the setup listener again.
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				// Starts as a failure, so a null binder or a thrown isBillingSupported both report
				// IABHELPER_ERROR.
				int response = IABHELPER_ERROR;
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					if (mService != null) {
						response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (Exception e) {
					logDebug("isBillingSupported: " + e);
				}
				// Any non-OK answer drops the binder, so later calls fail fast instead of using a
				// service without v3 support.
				if (response != BILLING_RESPONSE_RESULT_OK) {
					mService = null;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "In-app billing unavailable."));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the intent explicit. Android 5.0 and later refuse bindService with an
		// implicit service intent.
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that never bound. In this case
			// the listener is called synchronously, before startSetup returns.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_ERROR, "Billing service unavailable."));
		}
	}

	public void dispose() {
		// Unbinds only after a successful bindService. The fields are cleared afterwards, so a
		// late activity result makes handleActivityResult return false.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	// Owned purchases whose signature does not verify are left out.
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		int response = IABHELPER_ERROR;
		try {
			// A null continuation token asks for the first page only. Any continuation token in
			// the reply is not followed.
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			response = owned.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are parallel: signature i signs data i. A null or shorter list, or
				// unparsable JSON, throws into the catch below, and the purchases already added
				// stay in inv.
				for (int i = 0; i < data.size(); i++) {
					if (verify(data.get(i), signatures.get(i))) {
						inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					}
				}
			}
		} catch (Exception e) {
			logDebug("getPurchases: " + e);
			response = IABHELPER_ERROR;
		}
		// Always called, even on failure, with the purchases collected so far.
		listener.onQueryInventoryFinished(new IabResult(response, "Inventory query."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		int response = IABHELPER_ERROR;
		try {
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			response = buy.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// Stored before the intent starts, so the result can be matched in
				// handleActivityResult. A second launch before that result replaces both fields.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The result comes back through the activity's onActivityResult, which must pass
				// it to handleActivityResult. Until then no listener call is made.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (Exception e) {
			logDebug("getBuyIntent: " + e);
			response = IABHELPER_ERROR;
		}
		// Any failure is reported at once with a null purchase. For example, a service answer of 7
		// gives IabResult(7).
		listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
	}

	// Returns false for a result that is not the purchase flow's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is copied and then cleared at 295, so a repeated result with the same
		// request code returns false instead of reporting twice.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (requestCode != mRequestCode || listener == null) {
			return false;
		}
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra reads as 0, which is OK. With no intent at all the result
		// is IABHELPER_ERROR.
		int response = data == null ? IABHELPER_ERROR : data.getIntExtra(RESPONSE_CODE, 0);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// A code of 0 here means the activity result was not RESULT_OK, so it becomes
			// IABHELPER_ERROR and the listener never sees a success code on failure. For example,
			// RESULT_CANCELED with code 0 gives -1000, while code 1 stays 1.
			listener.onIabPurchaseFinished(new IabResult(response == 0 ? IABHELPER_ERROR : response,
					"Purchase failed or cancelled."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try {
			// verify catches its own errors, including null data. This try guards the Purchase
			// constructor, whose JSONException also ends at the failure below.
			if (verify(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(purchaseData, signature));
				return true;
			}
		} catch (Exception e) {
			logDebug("purchase data: " + e);
		}
		listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Signature verification failed."), null);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		int response = IABHELPER_ERROR;
		try {
			// Synchronous call. The service's code is passed through unchanged, and a thrown call
			// leaves IABHELPER_ERROR.
			response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
		} catch (Exception e) {
			logDebug("consumePurchase: " + e);
		}
		listener.onConsumeFinished(purchase, new IabResult(response, "Consume " + purchase.mToken));
	}

	// SHA1withRSA over the purchase data, with the X.509 public key in mSignatureBase64.
	boolean verify(String signedData, String signature) {
		try {
			// The key is decoded again on every call. Bad Base64, a null argument or a key
			// mismatch all end in false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature verification failed: " + e);
			return false;
		}
	}

	void logDebug(String msg) {
		// Silent unless enableDebugLogging(true) was called.
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
