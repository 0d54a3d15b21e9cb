/*
 * Builds a small JSON record of a purchase and hands it to an IapTask for one of two endpoints:
 * recordIap reports a store purchase code, recordItem reports an in-game item together with a
 * timestamp in Unix seconds. Both records carry the device id and channel the caller passes in.
 */
package com.vellavik.simlife;

import org.json.JSONException;
import org.json.JSONObject;

public class IapRecorder {
	
    static final String urlIap = "http://iap.example/HBadmin/iap/iapbuy.php";  
    static final String urlItem = "http://iap.example/HBadmin/iap/itembuy.php"; 
    
    public static void recordIap(final String iap, final String deviceId, final String channel) {
    	JSONObject obj = new JSONObject();
		try {
			obj.put("Uid", deviceId);
			obj.put("IapCode", iap);
			obj.put("chan", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IapTask task = new IapTask(obj);
    	task.execute(urlIap);
    }
    
    public static void recordItem(final String item, final String deviceId, final String channel) {
    	JSONObject obj = new JSONObject();
		try {
			obj.put("ItemCode", item);
			// Milliseconds are cut to whole seconds by integer division, e.g. 5,999 ms becomes 5.
			obj.put("ItemBuyTime", System.currentTimeMillis() / 1000);
			obj.put("Uid", deviceId);
			obj.put("chan", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IapTask task = new IapTask(obj);
    	task.execute(urlItem);
    }
}
