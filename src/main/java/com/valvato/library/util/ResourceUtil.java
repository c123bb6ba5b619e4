/*
 * Looks up strings, string arrays, colours, dimensions, drawables and display metrics from the
 * application's Resources. The application context is fetched through
 * BaseApplication.getAppContext() on each call, so callers never pass a Context.
 */
package com.valvato.library.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.valvato.library.BaseApplication;
import com.valvato.library.util.base.TagLogger;

public final class ResourceUtil extends TagLogger {
    
    public static Resources getResources() {
    	return BaseApplication.getAppContext().getResources();
    }

	public static String getString(@StringRes int id) {
		return BaseApplication.getAppContext().getResources().getString(id);
	}

	public static String[] getStringArray(@ArrayRes int id) {
		return BaseApplication.getAppContext().getResources().getStringArray(id);
	}

	public static int getColor(@ColorRes int id) {
		// Both branches make the same Resources.getColor(int) call, so the result is the same on
		// every API level.
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
				? BaseApplication.getAppContext().getResources().getColor(id) : BaseApplication
						.getAppContext().getResources().getColor(id);
	}

	public static int getDimensionPixelSize(@DimenRes int id) {
		// Returns the dimension converted to whole pixels, as rounded by
		// Resources.getDimensionPixelSize.
		return getResources().getDimensionPixelSize(id);
	}

	public static Drawable getDrawable(int id) {
		// ContextCompat picks the getDrawable call suited to the running API level.
		return ContextCompat.getDrawable(BaseApplication.getAppContext(), id);
	}
	
	public static DisplayMetrics getDisplayMetrics() {
		// DensityUtil reads its density values from here once, when that class first loads.
		return getResources().getDisplayMetrics();
	}
	
	protected ResourceUtil() {
		super(null);
	}
}
