/*
 * Converts dip to pixels with the screen density, rounded to the nearest pixel; for example, 10
 * dip at density 1.5 gives 15.
 */
package com.xs.portfolio.util;

import android.app.Activity;

public class ScreenUtils {

	public static int getPixelsByDip(Activity activity, int dip) {
		return (int) (dip * activity.getResources().getDisplayMetrics().density + 0.5f);
	}
}
