/*
 * Posts form parameters to a URL on a new thread and parses the reply as JSON, then hands the
 * outcome to a listener back on the activity's main thread. The JSONHttpRequestStub returned by
 * request is shared by the worker, the UI callback and cancel. The worker fills in the parsed
 * reply, and the UI callback checks the cancel flag before it calls Done or Error. Only a 200
 * reply whose body is a JSON object or array counts as done.
 */
package com.zennobex.android.gpv3purchase;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONHttpRequest {
	private final String TAG = "JSONHttpRequest";
	private Activity mActivity;

	public JSONHttpRequest(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Posts params as a form on a worker thread; the listener is called on the activity's main
	 * thread. The error code is the HTTP status, or -1 when the request failed or the reply is
	 * not JSON.
	 */
	public JSONHttpRequestStub request(final String url,
			final List<NameValuePair> params,
			final JSONHttpRequestListener listener, Object userData) {
		final JSONHttpRequestStub stub = new JSONHttpRequestStub();
		stub.mListener = listener;
		stub.mUserData = userData;
		new Thread(new Runnable() {
			public void run() {
				// Stays -1 when the call throws before a status line is read, for example when the
				// host cannot be reached.
				int code = -1;
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(post);
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					code = response.getStatusLine().getStatusCode();
					if (code == 200) {
						// nextValue may also give a String, Number or Boolean, for example for the
						// body "ok" quoted. Then neither field is set, and the reply is reported
						// as an error.
						Object json = new JSONTokener(body).nextValue();
						if (json instanceof JSONObject) {
							stub.mJSONObject = (JSONObject) json;
						} else if (json instanceof JSONArray) {
							stub.mJSONArray = (JSONArray) json;
						}
					}
				} catch (Exception e) {
					Log.d(TAG, url, e);
				}
				// code is reassigned above, so the inner Runnable needs this final copy.
				final int error = code;
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// This line is logged before the cancel check, so cancelled requests log
						// it too.
						Log.d(TAG, url + " answered " + error);
						// Both the flag and this check are on the main thread when cancel is
						// called there, so a reply that arrives after cancel is dropped.
						if (stub.mCancelled) {
							return;
						}
						if (stub.mJSONObject != null || stub.mJSONArray != null) {
							listener.OnJSONRequestDone(stub);
						} else {
							// For example, status 404 gives 404, and status 200 with no usable
							// JSON gives -1 instead of 200.
							listener.OnJSONRequestError(stub, error == 200 ? -1 : error);
						}
					}
				});
			}
		}).start();
		return stub;
	}

	// The request's reply, if it still comes, reaches no listener.
	public void cancel(JSONHttpRequestStub stub) {
		stub.mCancelled = true;
		stub.mListener.OnJSONRequestCancel(stub);
	}
}
