/*
 * Converts dp values to pixels using the display density, which is read once when the class loads.
 */
package com.valvato.library.util;

import com.valvato.library.util.base.TagLogger;

public final class DensityUtil extends TagLogger {

	private static float density = ResourceUtil.getDisplayMetrics().density;
	
	private static float scaledDensity = ResourceUtil.getDisplayMetrics().scaledDensity;
	
	
	public static int dpToPx(int dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dpValue * density + 0.5f);
	}

	public static int dpToPxCompat(int dpValue) {
		return dpToPx(dpValue);
	}
	
	protected DensityUtil() {
		super(null);
	}
}
