// Stand-in for Millennial Media's conversion tracking: logs the goal.
package com.millennialmedia.conversiontracking;

import android.content.Context;
import android.util.Log;

public class MMSDK {
	public static void trackConversion(Context context, String goalId) {
		// Only logs, whereas the SDK sends the conversion to its server.
		Log.i("MMedia", "trackConversion " + goalId);
	}
}
