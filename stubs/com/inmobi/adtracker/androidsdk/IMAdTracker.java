// Stand-in for InMobi's ad tracker: logs each call.
package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

public class IMAdTracker {
	private static IMAdTracker sInstance = new IMAdTracker();

	public static IMAdTracker getInstance() {
		return sInstance;
	}

	public void init(Context context, String appId) {
		Log.i("InMobi", "init " + appId);
	}

	/**
	 * Only logs, whereas the real tracker reports this goal to its server.
	 */
	public void reportAppDownloadGoal() {
		Log.i("InMobi", "reportAppDownloadGoal");
	}

	public void setReferrer(Context context, String referrer) {
		Log.i("InMobi", "setReferrer " + referrer);
	}
}
