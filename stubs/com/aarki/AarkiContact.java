// Stand-in for Aarki's ad SDK: logs the app's registration.
package com.aarki;

import android.content.Context;
import android.util.Log;

public class AarkiContact {
	public static void registerApp(Context context, String clientSecurityKey, String appId) {
		Log.i("Aarki", "registerApp " + appId);
	}
}
