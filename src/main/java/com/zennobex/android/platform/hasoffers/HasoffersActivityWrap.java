/*
 * Waits until onCreate to create Hasoffers, holding the activity and app until then. Loading the
 * class also loads jgxcore.
 */
package com.zennobex.android.platform.hasoffers;

import android.app.Activity;
import android.os.Bundle;

import com.zennobex.android.jgxcore.JNIApp;

public class HasoffersActivityWrap { 
  static {
    System.loadLibrary("jgxcore");
  }
  JNIApp mApp;
  Hasoffers mHasoffers;
  Activity mMainActivity;

  public HasoffersActivityWrap(Activity activity, JNIApp app) {
    mMainActivity = activity;
    mApp = app;
  }

  public void onCreate(Bundle savedInstanceState) {
    // mHasoffers stays null until this runs.
    mHasoffers = new Hasoffers(mMainActivity, mApp);
  }
}
