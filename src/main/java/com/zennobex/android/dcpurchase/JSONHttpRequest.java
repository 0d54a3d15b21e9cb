/*
 * Queue-based HTTP client that fetches JSON on one background thread started by the constructor.
 * request appends a stub holding the URL, form params, listener and user data to a shared Vector.
 * run polls that Vector and sends a GET when params is null, or a UTF-8 form POST otherwise. It
 * parses a 200 response into the stub's JSONObject or JSONArray and posts the stub to a Handler,
 * which calls the listener with done or with an error code. cancel removes a pending stub and
 * notifies its listener, and close ends the loop after the current pass.
 */
package com.zennobex.android.dcpurchase;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONHttpRequest implements Runnable{
	private Vector<JSONHttpRequestStub> mRequestList = new Vector<JSONHttpRequestStub>();
    private boolean mRunning = false;
    private DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
    private Context mContext = null;
    
    /**
     * Created with no Looper argument, the Handler binds to the thread that constructs this
     * object, so listener callbacks run there rather than on the worker. what is 1 on success, 0
     * on a non-200 status and -1 on an exception.
     */
    private Handler handler = new Handler() {
        
    	@Override
        public void handleMessage(Message msg)
        {
    		JSONHttpRequestStub stub = (JSONHttpRequestStub)msg.obj;
    		if(msg.what == 1) {
    			if (stub.mListener != null) 
        			stub.mListener.OnJSONRequestDone(stub);
    		}
    		else {
    			if (stub.mListener != null) 
        			stub.mListener.OnJSONRequestError(stub, msg.what);
    		}
        }
    };
    
    
	public JSONHttpRequest(Context ctx) {
		mContext = ctx;
		mRunning = true;
		new Thread(this).start();
	}

	public JSONHttpRequestStub request(String url, List<NameValuePair> params, 
			JSONHttpRequestListener listener, Object userdata) { 
		JSONHttpRequestStub stub = new JSONHttpRequestStub();
		stub.mListener = listener;
		stub.mURL = url;
		stub.mUserData = userdata;
		stub.mParams = params;
		synchronized (mRequestList) {
			mRequestList.add(stub);
		}
		return stub;
	}
	
	/**
	 * If run has already dequeued the stub, the request is still sent, but with mListener cleared
	 * the Handler calls no callback for it.
	 */
	public void cancel(JSONHttpRequestStub stub) {
		synchronized (mRequestList) {
			mRequestList.removeElement(stub);
		}
		if (stub.mListener != null) 
			stub.mListener.OnJSONRequestCancel(stub);
		stub.mListener = null;
	}
	
	/**
	 * Pending stubs are dropped without any listener callback.
	 */
	public void close() {
		mRunning = false;
		mRequestList.clear();
	}

	@Override
	public void run() {
		while(mRunning) {
			JSONHttpRequestStub stub = null;
			synchronized (mRequestList) {
				// The stub is taken and removed under one lock, so each queued request is handled
				// once.
				if (!mRequestList.isEmpty()) {
					stub = mRequestList.firstElement();
					mRequestList.remove(0);
				}
			}
			
			if (stub != null) {
				String url = stub.mURL;
				Message msg = new Message();
				try {
					// host part starts after "http://"
					int i = stub.mURL.indexOf("/", 7);
					i = i >= 0 ? i : stub.mURL.length();
					String host = stub.mURL.substring(7, i);
					String proxy = getProxy();
					if (proxy != null && proxy.length() > 0) {
						// Through a proxy, the request goes to the proxy with the original path,
						// and the real host is sent in X-Online-Host.
						url = "http://" + proxy + stub.mURL.substring(i);
					}
					
					HttpUriRequest request;
					if (stub.mParams == null) {
						request = new HttpGet(url);
					} 
					else {
						request = new HttpPost(url);
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(stub.mParams, HTTP.UTF_8 );
						Log.i("PurchaseTest", String.format("post params : %s", 
								new String(EntityUtils.toByteArray(entity), HTTP.UTF_8)));
						((HttpPost)request).setEntity(entity);
					}

					Log.i("PurchaseTest", String.format("request url : %s", url));

					request.getParams().setBooleanParameter("http.protocol.expect-continue", false);  
		            request.addHeader("Cache-Control", "no-cache");
		            request.addHeader("Pragma", "no-cache");
		            // An empty proxy string leaves url unchanged but still adds these headers,
		            // because this check tests only for null.
		            if (proxy != null) {
			            request.addHeader("X-Online-Host", host);
			            request.addHeader("Accept", "*/*");
		            }
		            
					HttpResponse response = mDefaultHttpClient.execute(request);
					Log.i("PurchaseTest", String.format("responed code : %d", 
							response.getStatusLine().getStatusCode()));
					
					// The body is read before the status check so that a non-200 body can also be
					// logged.
					String jsoncode = response.getEntity() == null ? ""
							: new String(EntityUtils.toByteArray(response.getEntity()), HTTP.UTF_8);
					if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
						Log.i("PurchaseTest", String.format("responed jsoncode : %s", jsoncode));

						// An empty body makes nextValue throw, which gives -1. A bare string or
						// number leaves both JSON fields null but is still reported as success.
						Object json = new JSONTokener(jsoncode).nextValue();
						if(json.getClass().equals(JSONObject.class)) {
							stub.mJSONObject = (JSONObject)json;
						}
						else if (json.getClass().equals(JSONArray.class)) {
							stub.mJSONArray = (JSONArray)json;
						}
						msg.what = 1;
					}
					else {
						Log.i("PurchaseTest", String.format("responed content : %s", 
								jsoncode));
						msg.what = 0;
					}
				} 
				catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				msg.obj = stub;
				handler.sendMessage(msg);
			}
			else {
				try {
					// Idle poll interval of 100 ms while the queue is empty.
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private String getProxy() {
        WifiManager wm = (WifiManager)mContext.getSystemService( Context.WIFI_SERVICE);
        if(wm != null && wm.isWifiEnabled()) { 
            WifiInfo wi = wm.getConnectionInfo(); 
            if(wi != null) {
                return null; 
            } 
        }

        String proxy = null;
        if(Proxy.getDefaultPort() > 0) { 
            proxy = Proxy.getDefaultHost(); 
            if (80 != Proxy.getDefaultPort()) proxy += ":" + Proxy.getDefaultPort();
        }

		return proxy;
	}
}
