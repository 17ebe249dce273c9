// Stand-in for AppFireworks' session tracker: logs each call.
package com.appfireworks.android.track;

import android.content.Context;
import android.util.Log;

public class AppTracker {
	/**
	 * Only logs; AppFireworks itself reports sessions to its servers.
	 */
	public static void startSession(Context context, String apiKey) {
		Log.i("AppFireworks", "startSession " + apiKey);
	}

	public static void resume(Context context) {
		Log.i("AppFireworks", "resume");
	}

	public static void pause(Context context) {
		Log.i("AppFireworks", "pause");
	}

	public static void closeSession(Context context, boolean flush) {
		Log.i("AppFireworks", "closeSession " + flush);
	}
}
