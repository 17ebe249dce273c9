/*
 * Connects native code to Google Play in-app billing, with a remote payment server issuing order
 * ids and checking receipts. payPurchase stores a PayInfo and posts a message; the handler asks
 * the server for an order id, then launches the purchase flow with a JSON developer payload
 * holding that id and the user data. Finished purchases, and owned purchases found once setup
 * succeeds, are sent to the server as signed receipts, and the status it returns queues a success
 * or failure notice or consumes the purchase. Notices collect in a shared list that update() hands
 * to native code only between startPurchase and stopPurchase, and finishPurchase consumes a
 * purchase by order id.
 */
package com.zennobex.android.gpv3purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zennobex.android.gpv3purchase.util.IabHelper;
import com.zennobex.android.gpv3purchase.util.IabResult;
import com.zennobex.android.gpv3purchase.util.Inventory;
import com.zennobex.android.gpv3purchase.util.Purchase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPV3Purchase {
	private final String TAG = "GPV3Purchase";
	private IabHelper mHelper;
	/**
	 * Holds the telephony device id or, when that is null or empty, the Wi-Fi MAC address; it is
	 * sent to the server as "imei".
	 */
	private String mIMEI = "";
	private String mPackageName = "";
	/**
	 * The app's versionName, or "0" when the package lookup throws.
	 */
	private String mGVersion = "";
	private Activity mMainActivity = null;
	/**
	 * Maps the order id read from a purchase's developer payload to that purchase, so
	 * finishPurchase can find it later.
	 */
	private Hashtable<String, Purchase> mPurchaseList = new Hashtable<String, Purchase>();
	private JSONHttpRequest mJSONHttpRequest = null;
	/**
	 * Created with the no-argument constructor, so it runs doRequestOrderId on the looper of the
	 * thread that built this object, whatever thread calls payPurchase.
	 */
	private Handler mHandler = null;
	private final int kPay = 0x1;
	/**
	 * Only one pending payment is held; a second payPurchase before the message is handled
	 * replaces it.
	 */
	private PayInfo mCurPayInfo = null;

	public static final class GPV3Config {
		/**
		 * The same endpoint serves both the order-id request ("model" 1) and receipt checks
		 * ("model" receipt).
		 */
		public static String PayURL = "https://payments.example/pay/googleplay";
		/**
		 * Request code for the purchase flow; the host activity's results must reach
		 * handleActivityResult for it to complete.
		 */
		public static int RC_REQUEST = 10001;
	}

	public GPV3Purchase(Activity activity) {
		mMainActivity = activity;
		mPackageName = mMainActivity.getPackageName();
		TelephonyManager tel = (TelephonyManager) mMainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null) {
			// getDeviceId may give null; TextUtils.isEmpty treats null as empty, so the Wi-Fi
			// fallback covers both cases.
			mIMEI = tel.getDeviceId();
		}
		if (TextUtils.isEmpty(mIMEI)) {
			WifiManager wm = (WifiManager) mMainActivity
					.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				mIMEI = wm.getConnectionInfo().getMacAddress();
			}
		}
		try {
			mGVersion = mMainActivity.getPackageManager().getPackageInfo(
					mPackageName, 0).versionName;
		} catch (Exception e) {
			mGVersion = "0";
		}
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case kPay:
					doRequestOrderId();
					break;
				}
			}
		};
		// Billing setup is started before the request object and native link exist, but its
		// callback arrives asynchronously.
		initSDK();
		mJSONHttpRequest = new JSONHttpRequest(mMainActivity);
		// Runs last, so native code gets a fully built object.
		setJavaObject();
	}

	private void initSDK() {
		String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mMainActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// On success the inventory query re-sends every owned purchase for checking; on failure
		// nothing further happens.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}
				// Hooray, IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * Other methods use mHelper without a null check, so this should be the last billing call made
	 * on this object.
	 */
	public void free() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "handleActivityResult(" + requestCode + "," + resultCode
				+ "," + data);
		// Forwards the activity result to the helper, which completes a purchase flow it launched.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Purchases still owned are checked again here, so a purchase that was never consumed is
	 * reported once more after each setup.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (!result.isFailure()) {
				Log.d(TAG, "Query inventory was successful.");
				List<Purchase> purchaseList = inventory.getAllPurchases();
				for (Purchase p : purchaseList) {
					doRequestOrderStatus(p);
				}
			}
		}
	};

	/**
	 * Filled from payPurchase arguments; mOrderID is set later from the server's "payId".
	 */
	private class PayInfo {
		public Purchase purchase;
		public String mProductId = "";
		public String mPrice = "";
		public String mUID = "";
		public String mCBURL = "";
		public String mChannelID = "";
		public String mName = "";
		public String mUserData = "";
		public String mOrderID = "";
	}

	/**
	 * One queued outcome; mStatus 0 or 1 is passed straight to nativeOnPurchaseDone.
	 */
	private class NotifyInfo {
		public final static int STATUS_FAILED = 0;
		public final static int STATUS_SUCCESSFUL = 1;
		public int mStatus;
		public String mOrderID;
		public String mUserData;
	}

	private boolean mStarted = false;
	/**
	 * Written from network and billing callbacks and drained by update; each access locks the list
	 * itself.
	 */
	private Vector<NotifyInfo> mNotifyList = new Vector<NotifyInfo>();

	/**
	 * Only sets the flag that lets update deliver queued notices.
	 */
	public void startPurchase(int interval, int count) {
		mStarted = true;
	}

	public void payPurchase(String productid, String name, String price,
			String cburl, String uid, String channel, String userdata,
			String desc, String acccode, String sid,
			String currpoint) {
		mCurPayInfo = new PayInfo();
		mCurPayInfo.mProductId = productid;
		mCurPayInfo.mName = name;
		mCurPayInfo.mPrice = price;
		mCurPayInfo.mCBURL = cburl;
		mCurPayInfo.mUID = uid;
		mCurPayInfo.mChannelID = channel;
		mCurPayInfo.mUserData = userdata;
		// Defers the server request to the handler's thread rather than running it in the caller.
		mHandler.sendEmptyMessage(kPay);
	}

	/**
	 * An unknown order id does nothing; removal makes a repeat call for the same id a no-op.
	 */
	public void finishPurchase(String orderid) {
		Purchase purchase = mPurchaseList.get(orderid);
		if (purchase != null) {
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			synchronized (mPurchaseList) {
				mPurchaseList.remove(orderid);
			}
		}
	}

	public void stopPurchase() {
		mStarted = false;
	}

	/**
	 * Delivers every queued notice in order, then empties the list; for example two queued notices
	 * give two native calls and leave the list empty.
	 */
	public void update() {
		if (mStarted) {
			synchronized (mNotifyList) {
				for (int i = 0; i < mNotifyList.size(); i++) {
					NotifyInfo info = mNotifyList.elementAt(i);
					nativeOnPurchaseDone(info.mStatus, "", info.mOrderID,
							info.mUserData);
				}
				mNotifyList.clear();
			}
		}
	}

	/**
	 * The one outstanding order-id request; callbacks compare against it so a reply to a replaced
	 * request is ignored.
	 */
	private JSONHttpRequestStub mRequestOrder = null;
	private JSONHttpRequestListener mRequestOrderListener = new JSONHttpRequestListener() {
		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub request) {
			if (mRequestOrder == request) {
				mRequestOrder = null;
				JSONObject orderResponse = request.mJSONObject;
				// A reply without "payId" ends the attempt silently, with no notice queued.
				if (orderResponse != null
						&& orderResponse.has("payId")) {
					PayInfo info = (PayInfo) request.mUserData;
					try {
						info.mOrderID = orderResponse.getString("payId");
					} catch (JSONException je) {
						Log.d(TAG, "", je);
						return;
					}
					doPay(info);
				}
			}
		}

		@Override
		public void OnJSONRequestError(JSONHttpRequestStub request, int error) {
			mRequestOrder = null;
		}

		@Override
		public void OnJSONRequestCancel(JSONHttpRequestStub request) {
			mRequestOrder = null;
		}
	};

	/**
	 * Cancels any order-id request still in flight, so only the latest payPurchase proceeds.
	 */
	private void doRequestOrderId() {
		if (mRequestOrder != null) {
			mJSONHttpRequest.cancel(mRequestOrder);
		}
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("model", "1"));
		paramPairs.add(new BasicNameValuePair("uid", mCurPayInfo.mUID));
		paramPairs.add(new BasicNameValuePair("productid",
				mCurPayInfo.mProductId));
		paramPairs.add(new BasicNameValuePair("name", mCurPayInfo.mName));
		paramPairs.add(new BasicNameValuePair("price", mCurPayInfo.mPrice));
		paramPairs.add(new BasicNameValuePair("cburl", mCurPayInfo.mCBURL));
		paramPairs.add(new BasicNameValuePair("channel", mCurPayInfo.mChannelID));
		paramPairs.add(new BasicNameValuePair("device_type", "ANDK"));
		paramPairs.add(new BasicNameValuePair("pkgid", mPackageName));
		paramPairs.add(new BasicNameValuePair("imei", mIMEI));
		paramPairs.add(new BasicNameValuePair("gversion", mGVersion));
		paramPairs.add(new BasicNameValuePair("device_id", Build.MODEL));
		paramPairs.add(new BasicNameValuePair("osversion", Build.VERSION.SDK));
		mRequestOrder = mJSONHttpRequest.request(GPV3Config.PayURL,
				paramPairs, mRequestOrderListener, mCurPayInfo);
	}

	/**
	 * The payload is {"orderid": ..., "userdata": ...}, which getPayload reads back from the
	 * purchase later.
	 */
	private void doPay(PayInfo info) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("orderid", info.mOrderID);
			obj.put("userdata", info.mUserData);
		} catch (JSONException e) {
			Log.d(TAG, "doPay", e);
		}
		String payload = obj.toString();
		// Product ids without a dot get the package name prepended: "gold" in package "a.b"
		// becomes "a.b.gold", while "x.gold" is used unchanged.
		if (info.mProductId.indexOf(".") < 0) {
			info.mProductId = mMainActivity.getPackageName() + "."
					+ info.mProductId;
		}
		mHelper.launchPurchaseFlow(mMainActivity, info.mProductId,
				GPV3Config.RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			if (result.isFailure()) {
				// No purchase or payload exists on failure, so the notice carries empty order id
				// and user data.
				payFailed("", "");
				return;
			} else {
				doRequestOrderStatus(purchase);
			}
		}
	};

	/**
	 * Only the first array element is read: status 1 queues success, 2 queues failure, 4 consumes;
	 * other codes, parse errors and request errors queue nothing.
	 */
	private JSONHttpRequestListener mGetOrdersStatusListener = new JSONHttpRequestListener() {
		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub request) {
			Purchase purchase = (Purchase) request.mUserData;
			if (request.mJSONArray != null) {
				JSONArray jsarray = request.mJSONArray;
				if (jsarray.length() >= 1) {
					try {
						JSONObject obj = jsarray.getJSONObject(0);
						if (obj.has("status")) {
							switch (obj.getInt("status")) {
							case 1:
								paySuccess(purchase);
								break;
							case 2:
								payFailed(purchase);
								break;
							case 4:
								payFinish(purchase);
								break;
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		public void OnJSONRequestError(JSONHttpRequestStub request, int error) {
		}

		@Override
		public void OnJSONRequestCancel(JSONHttpRequestStub request) {
		}
	};

	/**
	 * The purchase is recorded under its payload order id before the check, so finishPurchase can
	 * consume it once native code acts on the result; a purchase with an unreadable payload is
	 * still checked but not recorded.
	 */
	private void doRequestOrderStatus(Purchase purchase) {
		Payload pl = getPayload(purchase);
		if (pl != null) {
			mPurchaseList.put(pl.orderid, purchase);
		}
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("model", "receipt"));
		paramPairs.add(new BasicNameValuePair("signedData", purchase
				.getOriginalJson()));
		paramPairs.add(new BasicNameValuePair("signature", purchase
				.getSignature()));
		mJSONHttpRequest.request(GPV3Config.PayURL, paramPairs,
				mGetOrdersStatusListener, purchase);
	}

	private void payFailed(String orderid, String userdata) {
		NotifyInfo info = new NotifyInfo();
		info.mStatus = NotifyInfo.STATUS_FAILED;
		info.mOrderID = orderid;
		info.mUserData = userdata;
		synchronized (mNotifyList) {
			mNotifyList.add(info);
		}
	}

	private void paySuccess(String orderid, String userdata) {
		NotifyInfo info = new NotifyInfo();
		info.mStatus = NotifyInfo.STATUS_SUCCESSFUL;
		info.mOrderID = orderid;
		info.mUserData = userdata;
		synchronized (mNotifyList) {
			mNotifyList.add(info);
		}
	}

	private void payFailed(Purchase purchase) {
		Payload pl = getPayload(purchase);
		if (pl == null) {
			payFailed("", "");
		} else {
			payFailed(pl.orderid, pl.userdata);
		}
	}

	/**
	 * A success status with an unreadable payload is reported as a failure with empty fields,
	 * since there is no order id to pass on.
	 */
	private void paySuccess(Purchase purchase) {
		Payload pl = getPayload(purchase);
		if (pl == null) {
			payFailed("", "");
		} else {
			paySuccess(pl.orderid, pl.userdata);
		}
	}

	private void payFinish(Purchase purchase) {
		// Used when the server reports the order already finished, so the purchase is consumed
		// without any notice.
		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
		}
	};

	private class Payload {
		String orderid;
		String userdata;
	}

	/**
	 * Returns null when the developer payload is not JSON or lacks either "orderid" or "userdata".
	 */
	private Payload getPayload(Purchase purchase) {
		Payload payload = null;
		try {
			JSONObject obj = new JSONObject(purchase.getDeveloperPayload());
			payload = new Payload();
			payload.orderid = obj.getString("orderid");
			payload.userdata = obj.getString("userdata");
		} catch (JSONException e) {
			Log.e(TAG, "", e);
			payload = null;
		}
		return payload;
	}

	private native void setJavaObject();

	private native void nativeOnPurchaseDone(int status,
			String message, String orderid, String userdata);

	static {
		// Loaded in the static initializer so the native methods are bound before the constructor
		// calls setJavaObject.
		System.loadLibrary("jgxgpv3");
	}
}
