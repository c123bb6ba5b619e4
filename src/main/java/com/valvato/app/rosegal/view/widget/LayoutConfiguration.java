/*
 * Reads the orientation once at construction, so a FlowLayout keeps that axis for its lifetime.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Settings of a FlowLayout read from its XML: android:orientation, 0 (horizontal, the default)
 * fills lines left to right, 1 fills columns top to bottom.
 */
class LayoutConfiguration {
    private final int orientation;

    LayoutConfiguration(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        // Index 0 is the only requested attribute; without it the result is 0.
        orientation = a.getInt(0, 0);
        a.recycle();
    }

    public int getOrientation() {
        return orientation;
    }
}
