/*
 * String properties held by a map. Setting an existing key again replaces its value.
 */
package com.zennobex.android.jgxcore;

import java.util.HashMap;

public class JNIApp {
	private HashMap<String, String> mProperties = new HashMap<String, String>();

	public void setProperty(String key, String value) {
		mProperties.put(key, value);
	}

	// Returns null for a property that was never set.
	public String getProperty(String key) {
		return mProperties.get(key);
	}
}
