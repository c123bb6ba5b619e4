/*
 * Reads the default display's width or height in pixels by filling a fresh DisplayMetrics through
 * the WindowManager of the given context. The no-argument width overload uses the application
 * context.
 */
package com.valvato.library.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.valvato.library.BaseApplication;

public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = manager.getDefaultDisplay();
		// getMetrics fills in the size available to the app, which can exclude system decoration
		// such as a navigation bar, so the result may be smaller than the physical panel.
		display.getMetrics(metrics);

		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = manager.getDefaultDisplay();
		display.getMetrics(metrics);

		return metrics.heightPixels;
	}

	public static int getScreenWidth() {
		return getScreenWidth(BaseApplication.getAppContext());
	}


}
