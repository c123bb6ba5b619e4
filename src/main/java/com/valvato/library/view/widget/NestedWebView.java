/*
 * Adds nothing to WebView except the two-argument constructor, the one layout inflation calls, so
 * it is created from XML.
 */
package com.valvato.library.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for layouts that place it inside a scrolling parent.
 */
public class NestedWebView extends WebView {

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
