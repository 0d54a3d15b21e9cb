/*
 * Sends one purchase record to a server off the main thread. The constructor keeps the JSON
 * object, and execute with a URL makes doInBackground write the object's text as a UTF-8 JSON
 * body. Since output is enabled, HttpURLConnection sends the request as a POST. The response code,
 * or any exception, is only logged.
 */
package com.vellavik.simlife;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Posts a purchase record's JSON to the record server.
public class IapTask extends AsyncTask<String, Void, Void> {
	private final JSONObject mRecord;

	public IapTask(JSONObject record) {
		mRecord = record;
	}

	@Override
	protected Void doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(mRecord.toString().getBytes("UTF-8"));
			out.close();
			// Only the first URL is used. getResponseCode waits for the server's answer, so the
			// request completes before disconnect.
			Log.i("IapTask", urls[0] + " answered " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			Log.e("IapTask", "record failed: " + urls[0], e);
		}
		return null;
	}
}
