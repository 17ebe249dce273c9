/*
 * Fans one broadcast out to several install-referrer receivers in a fixed order, passing each one
 * the same context and intent. Only for the Play Store INSTALL_REFERRER action is the referrer
 * extra URL-encoded with UTF-8 and handed to IMAdTracker.
 */
package com.zennobex.andorid.pocketfort.m1en.na;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aarki.AarkiInstallReceiver;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.mobileapptracker.Tracker;
import com.track.conversion.TrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainBroadcastReceiver extends BroadcastReceiver {
	private MdotmReceiver mMdotmReceiver = new MdotmReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Mdotm
		mMdotmReceiver.onReceive(context, intent);

		// Aarki
		
		AarkiInstallReceiver.registerInstall(context, intent);

		// MobileAppTracker
		Tracker tracker = new Tracker();
		tracker.onReceive(context, intent);

		// The receivers above and below this block run for every action this receiver gets, not
		// just this one.
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			// InMobi
			String referrer = intent.getExtras().getString("referrer");
			String encodedReferrerString;
			try {
				encodedReferrerString = URLEncoder.encode(referrer, "utf-8");
				IMAdTracker.getInstance().setReferrer(
						context.getApplicationContext(), encodedReferrerString);
			} catch (UnsupportedEncodingException e) {
				// An unsupported encoding is only logged, and the last receiver still runs.
				Log.e("IMAdTrackerExternalReferrer",
						"Exception setting referrer" + e);
			}
		}
		
		TrackingReceiver airpushTracker = new TrackingReceiver();
		airpushTracker.onReceive(context, intent);
	}
}
