// Stand-in for Aarki's install receiver: logs the referrer it is given.
package com.aarki;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AarkiInstallReceiver {
	public static void registerInstall(Context context, Intent intent) {
		Log.i("Aarki", "registerInstall " + intent.getStringExtra("referrer"));
	}
}
