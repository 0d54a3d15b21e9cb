/*
 * Robolectric test that builds battlelandAdr from the package's launch intent and drives it from
 * create to destroy. NativeGame shadows the activity's static nativeSetDeviceInfo, so the device
 * id and MAC address the activity hands to native code land in static fields the test can read.
 * The test checks four things: the launcher resolves to battlelandAdr, the GL view is wired to the
 * layout's text field, the telephony device id reaches native code, and the wake lock is held only
 * between resume and pause.
 */
package com.vellavik.simlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

// The start: launches battlelandAdr as the launcher does, through its whole lifecycle.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchTest.NativeGame.class)
public class LaunchTest {
	// What the native game is handed.
	@Implements(battlelandAdr.class)
	public static class NativeGame extends ShadowActivity {
		static String deviceId;
		static String macAddress;

		@Implementation
		protected static void nativeSetDeviceInfo(String deviceId, String macAddress) {
			NativeGame.deviceId = deviceId;
			NativeGame.macAddress = macAddress;
		}
	}

	@Test
	public void startsTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		// The id is set before create, so it is in place when the activity reads it; the assertion
		// after create shows create passes it to native code.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("device-1");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<battlelandAdr> controller = Robolectric.buildActivity(battlelandAdr.class, launch).create();
		battlelandAdr game = controller.get();
		assertEquals(battlelandAdr.class.getName(), launch.getComponent().getClassName());

		Cocos2dxGLSurfaceView view = game.findViewById(R.id.game_gl_surfaceview);
		assertSame(game.findViewById(R.id.textField), view.getTextField());
		assertEquals("device-1", NativeGame.deviceId);
		assertNotNull(NativeGame.macAddress);

		// The wake lock is read before start, so it must already exist after create. Resume must
		// acquire it and pause must release it.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		controller.start().resume();
		assertTrue(wakeLock.isHeld());
		controller.pause();
		assertFalse(wakeLock.isHeld());
		controller.stop().destroy();
	}
}
