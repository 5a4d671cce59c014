// Stand-in for Umeng analytics' MobclickAgent: a page session starts at onResume and ends at
// onPause; the stand-in only logs them (nothing is sent anywhere).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "session start: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "session end: " + context.getClass().getName());
	}
}
