/*
 * Keeps an activity and a JNIApp. Each call to its onCreate creates a new AppsFlyer, so each call
 * reports the launch again.
 */
package com.zennobex.android.platform.appsflyer;

import android.app.Activity;
import android.os.Bundle;

import com.zennobex.android.jgxcore.JNIApp;

public class AppsFlyerActivityWrap {
  JNIApp mApp;
  AppsFlyer mAppsFlyer;
  Activity mMainActivity;

  public AppsFlyerActivityWrap(Activity activity, JNIApp app) {
    mMainActivity = activity;
    mApp = app;
  }

  public void onCreate(Bundle savedInstanceState) {
    mAppsFlyer = new AppsFlyer(mMainActivity);
  }
}
