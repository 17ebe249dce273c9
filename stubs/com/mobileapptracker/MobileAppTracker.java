// Stand-in for MobileAppTracker's (Hasoffers') SDK: logs its ids and each tracked event.
package com.mobileapptracker;

import android.app.Activity;
import android.util.Log;

public class MobileAppTracker {
	public MobileAppTracker(Activity activity, String advertiserId, String key) {
		Log.i("MobileAppTracker", "new " + advertiserId + " " + key);
	}

	public void trackInstall() {
		// Only logs, whereas the SDK sends the install event to its server.
		Log.i("MobileAppTracker", "trackInstall");
	}

	public void trackAction(String event) {
		Log.i("MobileAppTracker", "trackAction " + event);
	}

	public void trackAction(String event, double revenue, String currency) {
		Log.i("MobileAppTracker", "trackAction " + event + " " + revenue + " " + currency);
	}
}
