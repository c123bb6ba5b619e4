/*
 * Shows toasts through one shared static Toast, either an inflated custom layout holding a string
 * or a plain string-resource message. customViewShown records whether that toast last carried a
 * custom view. If it did, the resource path discards it and builds a fresh text toast, since
 * setText works only on a toast made by makeText.
 */
package com.valvato.library.util;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.library.BaseApplication;
import com.valvato.library.R;
import com.valvato.library.util.base.TagLogger;

public final class ToastUtils extends TagLogger {

    private static Toast toast = null;
    private static boolean customViewShown = false;

    private static void resetToast() {
        if (customViewShown) {
            toast = null;
        }
    }

    private static void showToastWithDuration(@StringRes int resId, int duration) {
        resetToast();
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.getAppContext(), resId, duration);
        } else {
            toast.setText(resId);
        }
        toast.show();
        customViewShown = false;
    }

    public static void showLayoutToast(@LayoutRes int resId, @NonNull String data) {
        if (toast == null) {
            toast = new Toast(BaseApplication.getAppContext());
            // Duration is set only on a new toast, so a reused one keeps its old duration, e.g.
            // LENGTH_LONG from showToastResource.
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        View view = LayoutInflater.from(BaseApplication.getAppContext()).inflate(resId, null);
        // Class names are compared exactly, so text is set only when the layout's root is a plain
        // TextView, not a subclass or a nested view.
        if (view.getClass().getName().equals(TextView.class.getName())) {
            ((TextView) view).setText(data);
        }
        toast.setView(view);
        toast.show();
        customViewShown = true;
    }

    public static void showToast(@NonNull String data) {
        showLayoutToast(R.layout.toast_text, data);
    }

    public static void showToastResource(@StringRes int resId) {
        showToastWithDuration(resId, Toast.LENGTH_LONG);
    }

    protected ToastUtils() {
        super(null);
    }
}
