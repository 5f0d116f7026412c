// Stand-in for DianJin's statistics (an analytics service, not rebuilt here): it only logs each call under the
// tag "DianJinStatisticsPlatform".
package com.bodong.dianjinstatistics;

import android.content.Context;
import android.util.Log;

public class DianJinStatisticsPlatform {
	private static final String TAG = "DianJinStatisticsPlatform";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
