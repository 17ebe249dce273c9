// Stand-in for MobileAppTracker's install-referrer receiver: logs the referrer.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		// Only logs, whereas the SDK's receiver also stores the referrer.
		Log.i("MobileAppTracker", "referrer " + intent.getStringExtra("referrer"));
	}
}
