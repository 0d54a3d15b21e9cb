/*
 * Short-lived purchase screen that starts a DCPurchase payment as soon as it is created. The
 * intent extras tag, diamond, serverId and roleId select the price and product id and fill the
 * callback URL and memo. Lifecycle and key events are forwarded to the DCPurchase object, which is
 * built on this activity's content view. The delegate callbacks report the outcome to native code:
 * success passes the saved tag and diamond count, while failure or cancel calls nativeBuyFailed.
 */
package com.vellavik.simlife;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.zennobex.android.dcpurchase.DCPurchase;

import java.net.URLEncoder;

public class Main extends Activity implements DCPurchase.DCPurchaseDelegate {

    private DCPurchase mDCPurchase = null;
    private int mTag;
    private int mDiamond;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        ViewGroup view = findViewById(android.R.id.content);
        mDCPurchase = new DCPurchase(this, view);
        mDCPurchase.initPurchase();
    	
    	// tag indexes both prices and itemIds, so it must lie in 0..8; the default 1 selects
    	// "6.00" and the DCCN1 id.
    	mTag = getIntent().getIntExtra("tag", 1);
    	mDiamond = getIntent().getIntExtra("diamond", 0);
    	int serverId = getIntent().getIntExtra("serverId", 0);
    	String roleId = getIntent().getStringExtra("roleId");
    	
    	// prices and itemIds are parallel arrays: tag 3, for example, gives price "30" and product
    	// id com.vellavik.BattleLandANCN.DCCN3.
    	final String[] prices = new String[]{"6.00", "6.00", "0.01", "30", "68", "0.01", "0.01", "328", "648"};
    	final String[] itemIds = new String[]{"com.vellavik.BattleLandANCN.DCCN0", 
    			"com.vellavik.BattleLandANCN.DCCN1", 
    			"", 
    			"com.vellavik.BattleLandANCN.DCCN3", 
    			"com.vellavik.BattleLandANCN.DCCN4", 
    			"", "", 
    			"com.vellavik.BattleLandANCN.DCCN7",
    			"com.vellavik.BattleLandANCN.DCCN8"};
    	
    	StringBuilder callbackUrl = new StringBuilder();
		callbackUrl.append("http://pay.example/HeroBattle_pay/creakpay.php?gameId=YOUR_GAME_ID&");
		callbackUrl.append("serverid=").append(serverId).append("&");
		// The same URL-encoded roleId fills both accountid and roleid, while the numeric serverId
		// is appended as it is.
		callbackUrl.append("accountid=").append(URLEncoder.encode(roleId)).append("&");
		callbackUrl.append("roleid=").append(URLEncoder.encode(roleId)).append("&");
		callbackUrl.append("price=").append(prices[mTag]).append("&");
		callbackUrl.append("userdata=").append(itemIds[mTag]);

    	// The memo is JSON-like text with unquoted keys, e.g. for tag 4:
    	// {itemId:"com.vellavik.BattleLandANCN.DCCN4", itemNum:1}.
    	String paymemo = "{";
    	paymemo += "itemId:\"" + itemIds[mTag] + "\", ";
    	paymemo += "itemNum:1";
    	paymemo += "}";
        mDCPurchase.payPurchase("YOUR_GAME_ID", "", String.valueOf(serverId), roleId, roleId, prices[mTag], paymemo,
        		callbackUrl.toString(), "0", itemIds[mTag], "");
        mDCPurchase.setDelegate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDCPurchase.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDCPurchase.onResume();
    }

    @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DCPurchase gets the first chance at each key event, and the activity's default handling
		// runs only when it returns false.
		if (mDCPurchase.onKeyDown(keyCode, event)){
	    	return true;
		}
    	return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
       	if (mDCPurchase.onKeyUp(keyCode, event)){
	    	return true;
		}
    	return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mDCPurchase.freePurchase();
        super.onDestroy();
    	
    }
    
	@Override
	public void onPurchaseDone(int result, int status, 
			String orderid, String gameid, String areaid, String serverid,
			String accountid, String roleid, String payprice, String paymemo, 
			String cburl, String channel, String userdata) {

		Log.i("PurchaseTest", String.format(
				"{result:%d, status:%d, orderid:\"%s\", gameid:\"%s\", areaid:\"%s\", " +
				"serverid:\"%s\", " +
				"accountid:\"%s\", roleid:\"%s\", payprice:\"%s\", paymemo:\"%s\", cburl:\"%s\", " +
				"channel:\"%s\", userdata:\"%s\", ",
				result, status,
				orderid, gameid, areaid, serverid, 
				accountid, roleid, payprice, paymemo, cburl, channel, userdata
				));

		// Only status 1 counts as success, whatever result holds. finishPurchase(orderid) is
		// called after native code has been told of the purchase.
		if(status == 1) {
			nativeBuySucceed(mTag, mDiamond);
			mDCPurchase.finishPurchase(orderid);
		}
		else {
			nativeBuyFailed();
		}
	}
	
	@Override
	public void onPurchaseCancel() {
		nativeBuyFailed();
	}


   	public static native void nativeBuySucceed(int tag, int diamond);
   	public static native void nativeBuyFailed();
}
