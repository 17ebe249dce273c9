// Stand-in for Facebook's app events SDK: logs the activation.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		// Only logs, whereas the SDK's activateApp reports the activation to its server.
		Log.i("Facebook", "activateApp " + applicationId);
	}
}
