/*
 * Reads the display metrics of the context's resources. dip2px scales a dp value by the screen
 * density and rounds it to whole pixels.
 */
package com.quatera.util;

import android.content.Context;

public class DensityUtil {

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
	 * 0.5 gives 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * getDensity(context) + 0.5f);
	}
}
