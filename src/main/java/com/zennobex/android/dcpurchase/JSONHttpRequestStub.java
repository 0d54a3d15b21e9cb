/*
 * Holds one JSON request's listener, URL, user data and form parameters, and its reply parsed as
 * an object or an array.
 */
package com.zennobex.android.dcpurchase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHttpRequestStub {
	public JSONHttpRequestListener mListener;
	public String mURL;
	public Object mUserData;
	public List<NameValuePair> mParams;
	public JSONObject mJSONObject;
	public JSONArray mJSONArray;
}
