// Stand-in for the cocos2d-x engine's activity: the engine itself (native code, renderer) is not rebuilt.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	protected static String packageName;

	public void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}
}
