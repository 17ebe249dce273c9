/*
 * Handle for one JSONHttpRequest: the caller's user data, the parsed reply, and the listener and
 * cancel flag the request reads.
 */
package com.zennobex.android.gpv3purchase;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHttpRequestStub {
	// The reply is either an object or an array; the other stays null.
	public JSONObject mJSONObject = null;
	public JSONArray mJSONArray = null;
	public Object mUserData = null;
	JSONHttpRequestListener mListener;
	boolean mCancelled = false;
}
