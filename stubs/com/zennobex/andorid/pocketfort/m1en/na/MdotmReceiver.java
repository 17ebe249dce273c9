// Stand-in for Mdotm's install-referrer receiver: logs the referrer.
package com.zennobex.andorid.pocketfort.m1en.na;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MdotmReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		Log.i("Mdotm", "referrer " + intent.getStringExtra("referrer"));
	}
}
