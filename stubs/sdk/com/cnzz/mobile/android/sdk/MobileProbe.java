// Stand-in for the CNZZ mobile analytics SDK (com.cnzz.mobile.android.sdk.MobileProbe), which no
// package registry serves: it only logs each lifecycle event.
package com.cnzz.mobile.android.sdk;

import android.app.Activity;
import android.util.Log;

public class MobileProbe {

	private static final String TAG = "MobileProbe";

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
	}
}
