/*
 * Shows text or string-resource messages as toasts with one call. Every overload funnels into
 * showWithDuration, and the resource forms first resolve the text through the held context.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages as toasts. Durations are Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class Toaster {
    private final Context context;

    public Toaster(Context context) {
        this.context = context;
    }

    /**
     * Same result as showToast(String): a short toast of the given text.
     */
    public void show(String message) {
        showWithDuration(message, Toast.LENGTH_SHORT);
    }

    public void show(int resId) {
        showResource(resId, Toast.LENGTH_SHORT);
    }

    public void show(String message, int duration) {
        showWithDuration(message, duration);
    }

    public void show(int resId, int duration) {
        showResource(resId, duration);
    }

    public void showToast(String message) {
        showWithDuration(message, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        showResource(resId, duration);
    }

    public void showShortResource(int resId) {
        showResource(resId, Toast.LENGTH_SHORT);
    }

    /**
     * getString throws Resources.NotFoundException when the id names no string.
     */
    public void showResource(int resId, int duration) {
        showWithDuration(context.getString(resId), duration);
    }

    /**
     * Each call builds a new toast, and the duration goes to Toast.makeText unchanged.
     */
    public void showWithDuration(String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
