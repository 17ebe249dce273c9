package com.zennobex.android.gpv3purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.zennobex.andorid.pocketfort.m1en.na.MainActivity;
import com.zennobex.andorid.pocketfort.m1en.na.MainActivityTest;
import com.zennobex.android.gpv3purchase.GPV3Purchase.GPV3Config;
import com.zennobex.android.gpv3purchase.util.IabResult;
import com.zennobex.android.gpv3purchase.util.Inventory;
import com.zennobex.android.gpv3purchase.util.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GPV3PurchaseTest {
	private static final IabResult OK = new IabResult(0, "OK");
	private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
	/**
	 * Kept so tearDown can restore the real stdout after setUp redirects it.
	 */
	private final PrintStream stdout = System.out;
	private InAppBillingService billing;
	private MainActivity activity;
	private GPV3Purchase purchase;
	/**
	 * Number of pay-server replies awaited so far. Each awaitReply expects one more "answered"
	 * line than the last.
	 */
	private int replies = 0;

	@Before
	public void setUp() throws Exception {
		billing = MainActivityTest.startHost();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		purchase = activity.mGPV3Purchase;
		System.setOut(new PrintStream(engine, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	// Waits until the pay server's next reply has been handed to its listener on the main thread.
	private void awaitReply() throws InterruptedException {
		replies++;
		// Polls up to 5 s and idles the main looper each round, so the runOnUiThread callback runs
		// and logs. For example, on the second await it waits for the second "answered" line.
		for (int i = 0; i < 500 && answered() < replies; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(replies, answered());
	}

	private int answered() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSONHttpRequest")) {
			n += item.msg.contains(" answered ") ? 1 : 0;
		}
		return n;
	}

	private IntentForResult pay(String productId) throws InterruptedException {
		// Sends userdata "ud-" plus the product id, which the tests later read back from the
		// developer payload.
		purchase.payPurchase(productId, "Gems", "0.99", "", "uid", "play", "ud-" + productId, "", "", "", "");
		awaitReply();
		// Null when no purchase flow was started.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static Purchase bought(String payload) throws Exception {
		// Builds a purchase with token "token" and the given developer payload. The tests rely on
		// this fixed signature failing verify.
		return new Purchase(new JSONObject().put("purchaseToken", "token").put("developerPayload", payload).toString(), "c2ln");
	}

	private String told() {
		// Runs update, then returns and clears everything printed to the engine since the previous
		// call.
		purchase.update();
		String lines = engine.toString();
		engine.reset();
		return lines;
	}

	@Test
	public void unpaidBuyReportsFailure() throws Exception {
		purchase.startPurchase(0, 0);
		IntentForResult flow = pay("gem100");
		// A bare product id gets the package name as a prefix. A dotted id, as in the next test,
		// is passed through unchanged.
		assertEquals("com.zennobex.andorid.pocketfort.m1en.na.gem100", billing.sku);
		JSONObject payload = new JSONObject(billing.payload);
		assertEquals("pay1", payload.getString("orderid"));
		assertEquals("ud-gem100", payload.getString("userdata"));
		// No pay call was made, so the stub answers RESPONSE_CODE 1, the purchase fails and the
		// engine gets 0 with empty fields.
		shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, billing.answer());
		assertEquals("nativeOnPurchaseDone(0, \"\", \"\", \"\")\n", told());
	}

	@Test
	public void paidBuyFailsTheSignatureCheck() throws Exception {
		purchase.startPurchase(0, 0);
		IntentForResult flow = pay("com.other.gem");
		assertEquals("com.other.gem", billing.sku);
		// The stub answers with paid data, but the signature does not verify, so the engine still
		// gets a failure.
		billing.pay(bought(billing.payload).getOriginalJson(), "c2ln");
		shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, billing.answer());
		assertEquals("nativeOnPurchaseDone(0, \"\", \"\", \"\")\n", told());
	}

	@Test
	public void orderWithoutPayIdStartsNoFlow() throws Exception {
		assertNull(pay(""));
		// After the path is changed the pay request gets no pay id, so again no purchase flow
		// starts.
		GPV3Config.PayURL = GPV3Config.PayURL.replace("/pay", "/missing");
		assertNull(pay("gem100"));
	}

	@Test
	public void checkedPurchaseReachesTheEngineOnceStarted() throws Exception {
		pay("gem100");
		// Reports a billing success directly, and the awaitReply below waits for the pay-server
		// check that follows.
		purchase.mPurchaseFinishedListener.onIabPurchaseFinished(OK, bought(billing.payload));
		awaitReply();
		assertEquals("", told());
		purchase.startPurchase(0, 0);
		// Nothing reaches the engine while purchases are stopped. It arrives only after the next
		// startPurchase, with result 1 and the pay server's order id.
		purchase.stopPurchase();
		assertEquals("", told());
		purchase.startPurchase(0, 0);
		assertEquals("nativeOnPurchaseDone(1, \"\", \"pay1\", \"ud-gem100\")\n", told());
	}

	@Test
	public void checkedAgainOrFinishedPurchaseIsConsumed() throws Exception {
		pay("gem100");
		Purchase bought = bought(billing.payload);
		purchase.mPurchaseFinishedListener.onIabPurchaseFinished(OK, bought);
		awaitReply();
		// Reporting the same purchase a second time consumes its token once.
		purchase.mPurchaseFinishedListener.onIabPurchaseFinished(OK, bought);
		awaitReply();
		assertEquals(Arrays.asList("token"), billing.consumed);
		purchase.finishPurchase("unknown");
		purchase.finishPurchase("pay1");
		purchase.finishPurchase("pay1");
		// Of the three finishPurchase calls, exactly one consumed the token again.
		assertEquals(Arrays.asList("token", "token"), billing.consumed);
	}

	@Test
	public void restoredPurchaseIsCheckedAgain() throws Exception {
		Inventory inventory = new Inventory();
		// The owned purchase's payload is JSON carrying the old order id and userdata, which reach
		// the engine after the check.
		inventory.addPurchase(bought("{\"orderid\":\"old1\",\"userdata\":\"ud-old\"}"));
		purchase.startPurchase(0, 0);
		purchase.mGotInventoryListener.onQueryInventoryFinished(OK, inventory);
		awaitReply();
		assertEquals("nativeOnPurchaseDone(0, \"\", \"old1\", \"ud-old\")\n", told());
	}
}
