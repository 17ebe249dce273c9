package com.zennobex.andorid.pocketfort.m1en.na;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.zennobex.android.gpv3purchase.GPV3Purchase.GPV3Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.MobvistaServer;
import standin.PayServer;

/** The start: plays the host around MainActivity, and checks what each tracker was told. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	// Starts the stand-in servers, points the pay URL at this machine and registers the billing stand-in.
	public static InAppBillingService startHost() throws Exception {
		MobvistaServer.start();
		// PayURL is static, so setting it here on every start also undoes a test that changed it.
		GPV3Config.PayURL = new PayServer().url;
		InAppBillingService billing = new InAppBillingService(RuntimeEnvironment.getApplication());
		// Robolectric hands this binder to the app's bindService. The stub attaches itself as a
		// local interface, so IabHelper's asInterface finds it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
		return billing;
	}

	/**
	 * Includes only messages logged since the last ShadowLog.clear.
	 */
	static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static void assertLogged(String tag, String... messages) {
		for (String message : messages) {
			// contains on the list compares whole messages, so each expected message must equal a
			// logged one exactly.
			assertTrue(tag + " got no " + message, logged(tag).contains(message));
		}
	}

	@Before
	public void setUp() throws Exception {
		startHost();
		// setup() runs create, start, postCreate, resume and visible, so all launch-time calls
		// have run before each test.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Tests that already destroyed the activity are skipped here, so it is not destroyed
		// twice.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void launchSetsUpPurchasesAndTrackers() {
		// This line is logged only after the billing stub reported v3 support to IabHelper.
		assertLogged("GPV3Purchase", "Setup successful. Querying inventory.");
		assertLogged("MobileAppTracker", "new YOUR_HASOFFERS_APP_ID YOUR_HASOFFERS_APP_KEY", "trackInstall");
		assertLogged("AppsFlyer", "sendTracking YOUR_APPSFLYER_DEV_KEY");
		assertLogged("Aarki", "registerApp YOUR_AARKI_APP_ID");
		assertLogged("MMedia", "trackConversion YOUR_MMEDIA_GOAL_ID");
		assertLogged("InMobi", "init YOUR_INMOBI_APP_ID", "reportAppDownloadGoal");
		assertLogged("AppFireworks", "startSession YOUR_APPFIREWORKS_API_KEY");
		assertLogged("Chartboost", "onCreate YOUR_CHARTBOOST_APP_ID YOUR_CHARTBOOST_APP_SIGNATURE", "startSession");
	}

	@Test
	public void lifecycleReachesTheTrackers() {
		assertLogged("Facebook", "activateApp YOUR_FACEBOOK_APP_ID");
		assertLogged("AppFireworks", "resume");
		controller.pause();
		assertLogged("AppFireworks", "pause");
		// Cleared so the checks below see only what the closing sequence logs.
		ShadowLog.clear();
		controller.resume();
		// finish comes before pause, so the activity is finishing during onPause. AppFireworks
		// must then get closeSession true and no pause, as the next asserts require.
		activity.finish();
		controller.pause().stop().destroy();
		assertFalse(logged("AppFireworks").contains("pause"));
		assertLogged("AppFireworks", "closeSession true");
		assertLogged("Chartboost", "onStop", "onDestroy");
		assertLogged("GPV3Purchase", "Destroying helper.");
	}

	@Test
	public void backClosesTheInterstitialFirst() {
		// The first press closes the interstitial shown at launch, because the Chartboost stub
		// returns true while one is showing. The second press finds none and finishes the
		// activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installReferrerReachesEachReceiver() {
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=a&b=c"));
		// The broadcast is queued, so the main looper must run before the receivers have logged.
		shadowOf(Looper.getMainLooper()).idle();
		assertLogged("Mdotm", "referrer utm_source=a&b=c");
		assertLogged("Aarki", "registerInstall utm_source=a&b=c");
		assertLogged("MobileAppTracker", "referrer utm_source=a&b=c");
		assertLogged("Airpush", "referrer utm_source=a&b=c");
		// InMobi gets the referrer URL-encoded: = becomes %3D and & becomes %26.
		assertLogged("InMobi", "setReferrer utm_source%3Da%26b%3Dc");

		ShadowLog.clear();
		// An intent with another action still reaches Airpush, but InMobi logs nothing for it.
		new MainBroadcastReceiver().onReceive(activity, new Intent("other").putExtra("referrer", "x"));
		assertLogged("Airpush", "referrer x");
		assertEquals(0, logged("InMobi").size());
	}

	@Test
	public void engineTracksHasoffersActions() throws Exception {
		// Reflection reaches the private fields and methods. field() looks only at fields declared
		// on the object's own class, not on its superclasses.
		Object hasoffers = field(field(activity, "mHasoffersActivityWrap"), "mHasoffers");
		Method trackAction = hasoffers.getClass().getDeclaredMethod("trackAction", String.class);
		Method trackActionPurchase = hasoffers.getClass().getDeclaredMethod("trackActionPurchase",
				String.class, double.class, String.class);
		trackAction.setAccessible(true);
		trackActionPurchase.setAccessible(true);
		trackAction.invoke(hasoffers, "level_up");
		trackActionPurchase.invoke(hasoffers, "purchase", 0.99, "USD");
		assertLogged("MobileAppTracker", "trackAction level_up", "trackAction purchase 0.99 USD");
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
