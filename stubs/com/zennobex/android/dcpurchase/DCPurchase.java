// Stand-in for the billing SDK: it takes no payment. Each order answers unpaid (status 0)
// unless a test's own call to setPaid(true) makes it answer paid (status 1).
package com.zennobex.android.dcpurchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

public class DCPurchase {
	public interface DCPurchaseDelegate {
		void onPurchaseDone(int result, int status,
				String orderid, String gameid, String areaid, String serverid,
				String accountid, String roleid, String payprice, String paymemo,
				String cburl, String channel, String userdata);

		void onPurchaseCancel();
	}

	private static boolean sPaid = false;
	private static int sOrders = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DCPurchaseDelegate mDelegate;
	private String mOrderId;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public DCPurchase(Activity activity, ViewGroup view) {
	}

	public void initPurchase() {
	}

	public void setDelegate(DCPurchaseDelegate delegate) {
		mDelegate = delegate;
	}

	public void payPurchase(final String gameid, final String areaid, final String serverid,
			final String accountid, final String roleid, final String payprice, final String paymemo,
			final String cburl, final String channel, final String userdata, String extra) {
		final String orderid = "order" + (++sOrders);
		mOrderId = orderid;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!orderid.equals(mOrderId) || mDelegate == null) {
					return;
				}
				int status = sPaid ? 1 : 0;
				if (status == 0) {
					mOrderId = null;
				}
				mDelegate.onPurchaseDone(0, status, orderid, gameid, areaid, serverid,
						accountid, roleid, payprice, paymemo, cburl, channel, userdata);
			}
		});
	}

	public void finishPurchase(String orderid) {
		if (orderid.equals(mOrderId)) {
			mOrderId = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || mOrderId == null) {
			return false;
		}
		mOrderId = null;
		if (mDelegate != null) {
			mDelegate.onPurchaseCancel();
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void freePurchase() {
		mOrderId = null;
		mDelegate = null;
	}
}
