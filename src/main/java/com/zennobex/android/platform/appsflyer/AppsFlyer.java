/*
 * Each AppsFlyer instance reports one launch using the static DevKey, which stays null unless it
 * is assigned first.
 */
package com.zennobex.android.platform.appsflyer;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyer {
  public static final class strings {
    public static String DevKey = null;
  }

  public AppsFlyer(Activity activity) {
    // Reports the launch with the dev key set before the wrapper's onCreate.
    AppsFlyerLib.sendTracking(activity.getApplicationContext(), strings.DevKey);
  }
}
