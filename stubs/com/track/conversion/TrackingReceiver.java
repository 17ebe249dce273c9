// Stand-in for Airpush's install-referrer receiver: logs the referrer.
package com.track.conversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TrackingReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		Log.i("Airpush", "referrer " + intent.getStringExtra("referrer"));
	}
}
