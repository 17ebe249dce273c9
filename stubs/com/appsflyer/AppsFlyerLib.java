// Stand-in for AppsFlyer's SDK: logs the launch report and its dev key.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	public static void sendTracking(Context context, String devKey) {
		Log.i("AppsFlyer", "sendTracking " + devKey);
	}
}
