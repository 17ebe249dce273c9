/*
 * Sets up a MobileAppTracker from app properties, records an install, and then calls the native
 * setJavaObject. The static block loads the "hasoffers" library before any instance exists. The
 * constructor must call loadStrings before it builds the tracker, because the tracker reads AppId
 * and AppKey.
 */
package com.zennobex.android.platform.hasoffers;

import android.app.Activity;

import com.mobileapptracker.MobileAppTracker;
import com.zennobex.android.jgxcore.JNIApp;

import java.lang.reflect.Field;

public class Hasoffers {
  private MobileAppTracker mobileAppTracker;

  /**
   * Each field's name is also the property suffix, so renaming a field changes which property
   * fills it. An unset property leaves the field null.
   */
  private static final class strings {
    public static String AppId = null;
    public static String AppKey = null;
  }

  private static final boolean DEBUG = false;

  static {
    System.loadLibrary("hasoffers");
  }

  // Fills each field of strings from the app property "Hasoffers.<field name>", if set.
  private static void loadStrings(JNIApp app) {
    for (Field field : strings.class.getDeclaredFields()) {
      String value = app.getProperty("Hasoffers." + field.getName());
      if (value != null) {
        try {
          // The receiver is null because these fields are static.
          field.set(null, value);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public Hasoffers(Activity activity, JNIApp app) {
    loadStrings(app);
    mobileAppTracker = new MobileAppTracker(activity, strings.AppId, strings.AppKey);
    mobileAppTracker.trackInstall();
    // This runs last, after the tracker exists and the install has been tracked.
    setJavaObject();
  }

  private void trackActionPurchase(String event, double revenue, String currency) {
    mobileAppTracker.trackAction(event, revenue, currency);
  }

  private void trackAction(String eventName) {
    mobileAppTracker.trackAction(eventName);
  }

  private native void setJavaObject();
}
