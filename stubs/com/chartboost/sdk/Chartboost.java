// Stand-in for Chartboost's ad SDK: logs each call; an interstitial "shows" until back closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	public interface ChartboostDelegate {
	}

	private static Chartboost sShared = new Chartboost();
	private boolean mShowing = false;

	public static Chartboost sharedChartboost() {
		return sShared;
	}

	public void setImpressionsUseActivities(boolean use) {
		Log.i("Chartboost", "setImpressionsUseActivities " + use);
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		Log.i("Chartboost", "onCreate " + appId + " " + appSignature);
	}

	public void onStart(Activity activity) {
		Log.i("Chartboost", "onStart");
	}

	public void startSession() {
		Log.i("Chartboost", "startSession");
	}

	/**
	 * Displays nothing, unlike Chartboost, which fetches and shows an ad; here a flag is set only
	 * for onBackPressed to clear.
	 */
	public void showInterstitial() {
		Log.i("Chartboost", "showInterstitial");
		mShowing = true;
	}

	public void onStop(Activity activity) {
		Log.i("Chartboost", "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i("Chartboost", "onDestroy");
		mShowing = false;
	}

	// True when it closed a showing interstitial.
	public boolean onBackPressed() {
		boolean closed = mShowing;
		mShowing = false;
		Log.i("Chartboost", "onBackPressed " + closed);
		return closed;
	}
}
