/*
 * Tests JSONHttpRequest against a local HttpServer, with the test class itself as the listener.
 * send issues a request with user data "data" and idles the main looper in 10 ms steps, for up to
 * about 5 seconds, until a callback sets event. It then compares event with the expected outcome.
 * The server echoes the method, path, X-Online-Host header and body. That lets the tests show a
 * request without params is a GET, params make a URL-encoded POST, and off wifi requests go
 * through the JVM's http proxy with the original host in X-Online-Host.
 */
package com.zennobex.android.dcpurchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONHttpRequestTest implements JSONHttpRequestListener {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	private JSONHttpRequest request;
	/**
	 * Set by the listener callbacks and read by send between looper idles.
	 */
	private String event;

	@Before
	public void start() throws Exception {
		// Answers 404 on /missing, an array on /array, else an object telling what it got.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// A header the request did not set echoes as "null", so GET /object with no body gives
			// "GET /object null ".
			String answer = path.equals("/array") ? "[1,2]" : "{\"got\":\"" + exchange.getRequestMethod() + " " + path + " "
					+ exchange.getRequestHeaders().getFirst("X-Online-Host") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + "\"}";
			byte[] bytes = answer.getBytes("UTF-8");
			// /missing still returns a JSON body, so only its 404 status can make the request
			// fail.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		request = new JSONHttpRequest(app);
	}

	@After
	public void stop() {
		request.close();
		server.stop(0);
		// Clears any proxy a test set, so it does not reach later tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public void OnJSONRequestDone(JSONHttpRequestStub stub) {
		event = "done";
	}

	public void OnJSONRequestError(JSONHttpRequestStub stub, int code) {
		event = "error " + code;
	}

	public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
		event = "cancel";
	}

	private JSONHttpRequestStub send(String url, List<NameValuePair> params, String expected) throws Exception {
		event = null;
		JSONHttpRequestStub stub = request.request(url, params, this, "data");
		// Sleeping lets the request's thread progress, and idling runs whatever it posted to the
		// main looper; 500 rounds of 10 ms cap the wait near 5 seconds.
		for (int i = 0; i < 500 && event == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, event);
		return stub;
	}

	@Test
	public void answersJSON() throws Exception {
		assertEquals("GET /object null ", send(base + "/object", null, "done").mJSONObject.getString("got"));
		assertEquals(2, send(base + "/array", null, "done").mJSONArray.length());

		List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"));
		// The two pairs are sent as a=1&b=x+y, with the space encoded as +.
		assertEquals("POST /form null a=1&b=x+y", send(base + "/form", params, "done").mJSONObject.getString("got"));
	}

	@Test
	public void reportsErrorsAndCancel() throws Exception {
		// An HTTP 404 is reported as error code 0.
		send(base + "/missing", null, "error 0");
		int closed;
		// Opening and closing a socket on port 0 yields a port with nothing listening, so
		// connecting to it is refused and reported as code -1.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		send("http://127.0.0.1:" + closed + "/", null, "error -1");

		event = null;
		// No looper idle follows cancel, so the cancel callback must arrive before cancel returns.
		request.cancel(request.request(base + "/object", null, this, null));
		assertEquals("cancel", event);
	}

	@Test
	public void goesThroughTheDefaultProxyOffWifi() throws Exception {
		// With wifi off, the request is expected to go through the http.proxyHost/proxyPort proxy,
		// which here points at the local server.
		app.getSystemService(WifiManager.class).setWifiEnabled(false);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// The server sees the path with bar.example in X-Online-Host, and no body.
		assertEquals("GET /object bar.example ", send("http://bar.example/object", null, "done").mJSONObject.getString("got"));
		// A URL without a path arrives with path /.
		assertEquals("GET / bar.example ", send("http://bar.example", null, "done").mJSONObject.getString("got"));
	}
}
