/*
 * Tests Main, the payment activity that battlelandAdr.buyItem starts, by building it from the
 * intent buyItem launched. NativeBuy shadows Main's static native callbacks, so what the game
 * would be told ends up in a static result string. Orders answer paid or unpaid as
 * DCPurchase.setPaid decides. The After method resets that to unpaid, so one test's setting does
 * not carry into the next.
 */
package com.vellavik.simlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.zennobex.android.dcpurchase.DCPurchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

// Main, started by battlelandAdr.buyItem, pays through the billing SDK.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainTest.NativeBuy.class)
public class MainTest {
	// What the native game is told of the purchase.
	@Implements(Main.class)
	public static class NativeBuy extends ShadowActivity {
		static String result;

		@Implementation
		protected static void nativeBuySucceed(int tag, int diamond) {
			result = "succeed " + tag + " " + diamond;
		}

		@Implementation
		protected static void nativeBuyFailed() {
			result = "failed";
		}
	}

	/**
	 * Clears the result, sets up a game and calls buyItem with tag 3, 30 diamonds, server 7 and
	 * role "hero 1&2". It then builds Main, created but not started, from the intent buyItem
	 * launched. The space and ampersand in the role show up as + and %26 in the callback URL.
	 */
	private ActivityController<Main> buy() {
		NativeBuy.result = null;
		battlelandAdr game = Robolectric.buildActivity(battlelandAdr.class).setup().get();
		battlelandAdr.buyItem(3, 30, 7, "hero 1&2");
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(Main.class, intent).create();
	}

	@After
	public void unpaid() {
		DCPurchase.setPaid(false);
	}

	@Test
	public void paysForTheTaggedItem() {
		buy().start().resume();
		// DCPurchase posts the order's answer to a main-looper Handler, so idling the looper is
		// what delivers it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("failed", NativeBuy.result);
		// The first log line under tag PurchaseTest holds the order Main sent, and it must carry
		// these exact payprice, userdata and cburl strings.
		String order = ShadowLog.getLogsForTag("PurchaseTest").get(0).msg;
		assertTrue(order, order.contains("payprice:\"30\""));
		assertTrue(order, order.contains("userdata:\"com.vellavik.BattleLandANCN.DCCN3\""));
		assertTrue(order, order.contains("cburl:\"http://pay.example/HeroBattle_pay/creakpay.php?gameId=YOUR_GAME_ID"
				+ "&serverid=7&accountid=hero+1%262&roleid=hero+1%262&price=30&userdata=com.vellavik.BattleLandANCN.DCCN3\""));

		// A paid order answers status 1, which must reach nativeBuySucceed with the tag and
		// diamond count.
		DCPurchase.setPaid(true);
		buy().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("succeed 3 30", NativeBuy.result);
	}

	@Test
	public void backKeyCancelsTheOrder() {
		DCPurchase.setPaid(true);
		ActivityController<Main> controller = buy();
		// Back is pressed before the looper has run, so any posted answer is still pending. The
		// key must be consumed, and the game must end up told the purchase failed.
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("failed", NativeBuy.result);
		controller.pause().stop().destroy();
	}
}
