/*
 * Callbacks from JSONHttpRequest: done or error on the main thread, cancel from whoever calls
 * cancel.
 */
package com.zennobex.android.gpv3purchase;

public interface JSONHttpRequestListener {
	void OnJSONRequestDone(JSONHttpRequestStub request);

	void OnJSONRequestError(JSONHttpRequestStub request, int error);

	void OnJSONRequestCancel(JSONHttpRequestStub request);
}
