/*
 * Adds nothing to View; its only constructor is the two-argument one used when inflating from XML.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain view, such as a background block, whose size its owner sets through its layout params.
 */
public class MResizableView extends View {

    public MResizableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
