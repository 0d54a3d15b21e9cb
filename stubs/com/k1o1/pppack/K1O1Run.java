// Stand-in for the ad SDK: it shows no ads and takes no part in closing the game.
package com.k1o1.pppack;

import android.app.Activity;
import android.util.Log;

public class K1O1Run {
	public static void ngamerun(Activity activity, String key) {
		Log.i("K1O1Run", "started for " + activity.getPackageName());
	}

	public static boolean ngamestop() {
		return false;
	}
}
