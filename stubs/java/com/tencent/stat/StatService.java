// Stand-in for Tencent's MTA statistics (an analytics service, not rebuilt here): it only logs each call under the
// tag "StatService".
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
