/*
 * Caches the screen's shorter and longer pixel sides, measured from an activity, in static fields
 * that later reads share.
 */
package com.valvato.app.rosegal.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {
    private static int shortSide = 0;
    private static int longSide = 0;

    public static synchronized void measureScreen(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;

        // If the metrics report a zero side, the older Display width and height getters are used
        // instead.
        if (width == 0 || height == 0) {
            width = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            height = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        }

        // Swapping makes the result independent of orientation: 1920x1080 in landscape stores 1080
        // as the short side and 1920 as the long side.
        if (width > height) {
            int temp = width;
            width = height;
            height = temp;
        }
        shortSide = width;
        longSide = height;
    }

    public static int getShortSide() {
        // Until measureScreen has stored a non-zero value, 480 is returned.
        return shortSide == 0 ? 480 : shortSide;
    }
}
