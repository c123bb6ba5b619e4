/*
 * Inflates a layout resource from a context into a new view that has no parent.
 */
package com.valvato.library.util;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.valvato.library.util.base.TagLogger;

public final class ViewUtil extends TagLogger {
    
    public static View inflateLayout(@NonNull Context context, @LayoutRes int layoutId) {
        // With a null root and attachToRoot false, the root element's layout parameters are not
        // applied until the view is added to a parent.
        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    protected ViewUtil() {
        super(null);
    }

}
