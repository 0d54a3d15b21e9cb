/*
 * Tests the static entry points that battlelandAdr offers its native code: the cheat-process
 * check, mail, page, buy and purchase-record calls. Each test first sets up an activity, whose
 * started activities it then reads. Purchase records go over HTTP to a local HttpServer, started
 * before each test and set as the JVM's HTTP proxy, so requests for any host reach it. Its handler
 * queues each request's path and body, and record() takes one off the queue and parses it.
 */
package com.vellavik.simlife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The calls that the native game makes on battlelandAdr.
@RunWith(RobolectricTestRunner.class)
public class battlelandAdrTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled on the server's handler thread and read on the test thread, hence a blocking queue.
	 */
	private final BlockingQueue<String> records = new LinkedBlockingQueue<String>();
	private HttpServer server;

	@Before
	public void startRecordServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			records.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// A length of -1 sends a response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// With these properties, HttpURLConnection sends plain http requests for every host to
		// this server, and the request path still reaches the handler.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopRecordServer() {
		// Cleared so the proxy does not outlive the stopped server into other tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/**
	 * The given package names are what the cheat check scans in the running processes.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String... packages) {
		return new ActivityManager.RunningAppProcessInfo("process", 1, packages);
	}

	private battlelandAdr start() {
		return Robolectric.buildActivity(battlelandAdr.class).setup().get();
	}

	private JSONObject record(String path) throws Exception {
		// Waits up to 10 seconds because the record is sent on a background thread; a timeout
		// gives null and fails the test.
		String record = records.poll(10, TimeUnit.SECONDS);
		assertTrue(record, record.startsWith(path + " "));
		// Example: "/HBadmin/iap/iapbuy.php {...}" minus the path and one space leaves just the
		// JSON body.
		JSONObject json = new JSONObject(record.substring(path.length() + 1));
		// Every record must carry the Channel string resource as chan.
		assertEquals(app.getString(R.string.Channel), json.getString("chan"));
		return json;
	}

	@Test
	public void closesOnACheatTool() throws Exception {
		// A process listing org.aqua.gg makes the activity finish during setup. The next case
		// shows that an empty package entry with an unknown name does not.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process("", "org.aqua.gg")));
		assertTrue(start().isFinishing());

		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process("", "com.other.tool")));
		battlelandAdr game = start();
		assertFalse(game.isFinishing());
		// setProcessName is static and not public, so reflection calls it with a null receiver.
		// Its argument is a comma-separated list of names.
		Method setProcessName = battlelandAdr.class.getDeclaredMethod("setProcessName", String.class);
		setProcessName.setAccessible(true);
		// Empty names between commas and names that are not running leave the game open.
		setProcessName.invoke(null, "a,,b");
		assertFalse(game.isFinishing());
		// Naming com.other.tool, which is among the running packages, finishes the game.
		setProcessName.invoke(null, "a,com.other.tool");
		assertTrue(game.isFinishing());
	}

	@Test
	public void sendsMail() {
		battlelandAdr game = start();
		battlelandAdr.sendMail("Hero");
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(game.getString(R.string.SendMail), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { game.getString(R.string.MailAddress) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject is MailSubject with the argument appended, here followed by "Hero".
		assertEquals(game.getString(R.string.MailSubject) + "Hero", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void opensAPage() {
		battlelandAdr game = start();
		battlelandAdr.openUrl("http://www.example.com/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.example.com/news"), view.getData());
	}

	@Test
	public void buysAnItem() {
		battlelandAdr game = start();
		battlelandAdr.buyItem(3, 30, 7, "hero 1");
		Intent buy = shadowOf(game).getNextStartedActivity();
		assertEquals(Main.class.getName(), buy.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_NO_ANIMATION exactly, so no other flag may be set.
		assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, buy.getFlags());
		assertEquals(3, buy.getIntExtra("tag", 0));
		assertEquals(30, buy.getIntExtra("diamond", 0));
		assertEquals(7, buy.getIntExtra("serverId", 0));
		assertEquals("hero 1", buy.getStringExtra("roleId"));
	}

	@Test
	public void recordsAnInAppPurchase() throws Exception {
		// recordIap takes Uid from the telephony device id.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("device-1");
		start();
		battlelandAdr.recordIap("gold100");
		JSONObject json = record("/HBadmin/iap/iapbuy.php");
		assertEquals("device-1", json.getString("Uid"));
		assertEquals("gold100", json.getString("IapCode"));
	}

	@Test
	public void recordsAnItemPurchase() throws Exception {
		// recordItem takes Uid from ANDROID_ID instead, and it stamps ItemBuyTime in Unix seconds.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		start();
		long now = System.currentTimeMillis() / 1000;
		battlelandAdr.recordItem("sword");
		JSONObject json = record("/HBadmin/iap/itembuy.php");
		assertEquals("android-1", json.getString("Uid"));
		assertEquals("sword", json.getString("ItemCode"));
		// Two seconds of slack cover the gap between reading now and the record being built.
		assertTrue(Math.abs(json.getLong("ItemBuyTime") - now) <= 2);
	}
}
