/*
 * Callbacks that get a JSON request's stub when it is done, fails with a code, or is cancelled.
 */
package com.zennobex.android.dcpurchase;

public interface JSONHttpRequestListener {
	void OnJSONRequestDone(JSONHttpRequestStub stub);

	void OnJSONRequestError(JSONHttpRequestStub stub, int code);

	void OnJSONRequestCancel(JSONHttpRequestStub stub);
}
