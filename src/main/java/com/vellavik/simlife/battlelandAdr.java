/*
 * Main Cocos2d-x activity of the game. It loads the native libraries, wires the GL surface view to
 * its text field, passes the device id and Wi-Fi MAC address to native code, and holds a
 * screen-dim wake lock from onResume until onPause. It stores itself in s_instance so that its
 * static methods can send mail, open URLs, launch the Main purchase activity and report purchases
 * through IapRecorder on the UI thread. On each resume, and whenever setProcessName supplies a new
 * list, it scans running processes for listed package names and finishes on a match. Its finish is
 * routed through K1O1Run.ngamestop, which can block it.
 */
package com.vellavik.simlife;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.k1o1.pppack.K1O1Run;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class battlelandAdr extends Cocos2dxActivity{
	private Cocos2dxGLSurfaceView mGLView;

    private PowerManager.WakeLock wl = null;

	static {
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	K1O1Run.ngamerun(this, "789!0abc");

        super.onCreate(savedInstanceState);
        
        String packageName = getApplication().getPackageName();
        super.setPackageName(packageName);
        
        setContentView(R.layout.game_demo);

        mGLView = findViewById(R.id.game_gl_surfaceview);
        mGLView.setTextField(findViewById(R.id.textField));
        
        configDeviceInfo();
        
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DoNotDimScreen");
        
        // s_instance is set only at the end of onCreate, so the static helpers below depend on
        // onCreate having completed.
        s_instance = this;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
        mGLView.onPause();
        // The lock is released here and acquired again in onResume, so the screen is kept from
        // dimming only while the activity is in the foreground.
        wl.release();
    }
    
	@Override
	public void finish() {
		// The activity closes only when ngamestop returns false; a true result blocks the finish.
		if(!K1O1Run.ngamestop()){
				super.finish();
		}		
	}
	
	/**
	 * Replaces the comma-separated package list and rescans at once, which needs s_instance to be
	 * set.
	 */
	private static void setProcessName(String name) {
		processName = name;
		s_instance.detectHackTool();
	}

	// Closes the game when a package from processName is running.
	private void detectHackTool() {
		ActivityManager mgr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = mgr.getRunningAppProcesses();
        
        // Empty entries such as the one in "a,,b" are skipped by the length check below.
        String toolNames[] = processName.split(",");
        for (ActivityManager.RunningAppProcessInfo info : processes) {
		for (String pkg : info.pkgList) {
                for (String toolName : toolNames) {
				if (toolName.length() > 0 && toolName.equals(pkg)) {
                		finish();
                	}
                }
            }
        }
	}
	
    @Override
    protected void onResume() {
    	wl.acquire();
        super.onResume();
        
        detectHackTool();
        
        mGLView.onResume();
    }
    
    private void configDeviceInfo() {
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// When getDeviceId returns null, the secure ANDROID_ID is used instead. The static
    	// deviceId is read again later by recordIap and recordItem.
    	deviceId =tm.getDeviceId();
    	if(deviceId == null) {
    		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	}

        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String macAddress = wifi.getConnectionInfo().getMacAddress();
        nativeSetDeviceInfo(deviceId, macAddress);
    }
    
   public static void sendMail(String heroName) {
    	Intent email = new Intent(Intent.ACTION_SEND);  
    	String mailAddress = s_instance.getResources().getString(R.string.MailAddress);
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ mailAddress });
		
    	String subject = s_instance.getResources().getString(R.string.MailSubject);
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject + heroName);
        email.putExtra(android.content.Intent.EXTRA_TEXT, "");  
        email.setType("message/rfc822"); 
        
        String title = s_instance.getResources().getString(R.string.SendMail);
        s_instance.startActivity(Intent.createChooser(email, title));  
   }
   
   public static void openUrl(String url) {
       Intent iOpenUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
       s_instance.startActivity(iOpenUrl);
   }
   
    public static void buyItem(int tag, int diamond, int serverId, String roleId) {
        Bundle bd = new Bundle();
        bd.putInt("tag", tag);
        bd.putInt("diamond", diamond);
        bd.putInt("serverId", serverId);
        bd.putString("roleId", roleId);
        // These extras are exactly the ones Main.onCreate reads, and tag must index its price
        // tables.
        Intent intent = new Intent(s_instance, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);    
        intent.putExtras(bd);
        s_instance.startActivity(intent);
    }

   	public static void recordIap(final String iap) {
   		// The channel string is read on the calling thread, and only the IapRecorder call, which
   		// creates and executes an IapTask, is posted to the UI thread.
   		final String channel = s_instance.getString(R.string.Channel);
   		s_instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				IapRecorder.recordIap(iap, deviceId, channel);
			}
   		});
   	}
	
   	public static void recordItem(final String item) {
   		final String channel = s_instance.getString(R.string.Channel);
   		s_instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				IapRecorder.recordItem(item, deviceId, channel);
			}
   		});
   	}
   	
   	private static battlelandAdr s_instance = null;
    private static String deviceId = null;

   	/**
   	 * Default list used until setProcessName replaces it. Each entry is compared by exact equality
   	 * with every package name of every running process.
   	 */
   	private static String processName = "cn.mc.sq,cn.maocai.gameki11er,com.google.android.kkk,"
                                      + "com.cih.game_cih,com.cih.gamecih2,com.android.xxx,"
                                      + "org.aqua.gg,idv.aqua.bulldog,com.android.ggjb,"
                                      + "cn.luomao.gamekiller,com.saitesoft.gamecheater";
	
   	private static native void nativeSetDeviceInfo(String deviceId, String macAddress);
   	private static native void nativeAddDiamond(int num);
}
