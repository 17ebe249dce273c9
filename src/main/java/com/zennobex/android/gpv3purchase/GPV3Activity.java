/*
 * Base activity that owns one GPV3Purchase for its lifetime. It creates the GPV3Purchase in
 * onCreate, offers every activity result to it first and frees it in onDestroy. Results it does
 * not claim go on to Activity.
 */
package com.zennobex.android.gpv3purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zennobex.android.jgxcore.JNIApp;

public class GPV3Activity extends Activity {
	// Made with the activity, so subclasses' field initialisers can use it.
	protected JNIApp mMainApp = new JNIApp();
	protected GPV3Purchase mGPV3Purchase = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGPV3Purchase = new GPV3Purchase(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mGPV3Purchase is non-null here because the framework always runs onCreate before any
		// activity result is delivered.
		if (!mGPV3Purchase.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		mGPV3Purchase.free();
		super.onDestroy();
	}
}
