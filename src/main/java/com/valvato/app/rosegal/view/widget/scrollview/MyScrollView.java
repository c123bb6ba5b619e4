/*
 * Forwards each vertical scroll change of a ScrollView to one optional listener, passing only the
 * new top offset.
 */
package com.valvato.app.rosegal.view.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its vertical scroll position.
 */
public class MyScrollView extends ScrollView {
    /**
     * Holds at most one listener; setting another replaces it, and null stops the reports.
     */
    private OnScrollChangedListener callbacks;

    public interface OnScrollChangedListener {
        void onScrolled(int scrollY);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(OnScrollChangedListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handling runs first, so the listener hears of the offset after the view
        // has applied it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            // t is the new vertical offset in pixels; horizontal and previous offsets are not
            // passed on.
            callbacks.onScrolled(t);
        }
    }
}
