/*
 * Connects a set of ad and install-tracking SDKs to the activity lifecycle, on top of
 * GPV3Activity. onCreate sets properties on mMainApp, registers each SDK with its app ID or key,
 * and reports the install. The other lifecycle callbacks forward start, stop, destroy, pause and
 * resume events to the SDK objects.
 */
package com.zennobex.andorid.pocketfort.m1en.na;

import android.os.Bundle;

import com.aarki.AarkiContact;
import com.appfireworks.android.track.AppTracker;
import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.millennialmedia.conversiontracking.MMSDK;
import com.mobileapptracker.MobileAppTracker;
import com.mobvista.Tracker;
import com.zennobex.android.gpv3purchase.GPV3Activity;
import com.zennobex.android.platform.appsflyer.AppsFlyer;
import com.zennobex.android.platform.appsflyer.AppsFlyerActivityWrap;
import com.zennobex.android.platform.hasoffers.HasoffersActivityWrap;

public class MainActivity extends GPV3Activity {
	private Chartboost cb;
	/**
	 * Both wrappers are built during field initialization, before onCreate runs, and receive
	 * mMainApp as it is at that moment.
	 */
	private HasoffersActivityWrap mHasoffersActivityWrap = new HasoffersActivityWrap(this, mMainApp);
	private AppsFlyerActivityWrap mAppsFlyerActivityWrap = new AppsFlyerActivityWrap(this, mMainApp);

	public MobileAppTracker mobileAppTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// This property is set before super.onCreate, so it is already present while the
		// superclass's onCreate runs.
		mMainApp.setProperty("ADMOB_PUBLISHER_ID", "YOUR_ADMOB_PUBLISHER_ID");
		super.onCreate(savedInstanceState);

		// Hasoffer
		mMainApp.setProperty("Hasoffers.AppId", "YOUR_HASOFFERS_APP_ID");
		mMainApp.setProperty("Hasoffers.AppKey", "YOUR_HASOFFERS_APP_KEY");
		// The wrapper's onCreate runs only after both of its properties are set.
		mHasoffersActivityWrap.onCreate(savedInstanceState);

		// Aarki
		String Aarki_APP_ID = "YOUR_AARKI_APP_ID";
		String Aarki_CLIENT_SECURITY_KEY = "";

		AarkiContact.registerApp(this, Aarki_CLIENT_SECURITY_KEY, Aarki_APP_ID);

		// Mobvista
		String Mobvista_appkey = "YOUR_MOBVISTA_APP_KEY";
		// The report is sent only until one succeeds; after that, each call returns after the
		// preference check.
		Tracker.conversionTrack(this, Mobvista_appkey);

		// Millennial Media SDK  
		String MMedia_GOAL_ID = "YOUR_MMEDIA_GOAL_ID";
		MMSDK.trackConversion(this, MMedia_GOAL_ID);

		// chartboost
		cb = Chartboost.sharedChartboost();
		cb.setImpressionsUseActivities(true);

		String Chartboost_appId = "YOUR_CHARTBOOST_APP_ID";
		String Chartboost_appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

		cb.onCreate(this, Chartboost_appId, Chartboost_appSignature, null);

		// InMobi
		String Inmobi_APP_ID = "YOUR_INMOBI_APP_ID";

		IMAdTracker.getInstance()
				.init(getApplicationContext(), Inmobi_APP_ID);
		IMAdTracker.getInstance().reportAppDownloadGoal();

		// AppFireworks

		AppTracker.startSession(this, "YOUR_APPFIREWORKS_API_KEY");

		// Appsflyer
		AppsFlyer.strings.DevKey = "YOUR_APPSFLYER_DEV_KEY";

		// The dev key is written to a static field before the wrapper's onCreate runs.
		mAppsFlyerActivityWrap.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		String Facebook_APP_ID = "YOUR_FACEBOOK_APP_ID";
		AppEventsLogger.activateApp(this, Facebook_APP_ID);

		AppTracker.resume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The pause call is skipped when the activity is finishing; onDestroy then closes the
		// session instead.
		if(!isFinishing())
		{
			AppTracker.pause(getApplicationContext());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		cb.onStart(this);
		cb.startSession();

		// An interstitial is requested every time the activity starts, including on return from
		// the background.
		cb.showInterstitial();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cb.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cb.onDestroy(this);

		AppTracker.closeSession(getApplicationContext(), true);
	}

	@Override
	public void onBackPressed() {
		// cb gets the back press first; normal back handling runs only when it returns false.
		if(!cb.onBackPressed())
		{
			super.onBackPressed();
		}
	}
}
