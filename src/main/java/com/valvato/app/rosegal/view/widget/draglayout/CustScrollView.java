/*
 * Mirrors the list and grid variants at the bottom edge. On ACTION_DOWN (0) it decides whether the
 * content is scrolled to its end. On ACTION_MOVE (2), an upward pull of more than 2 pixels from
 * there releases the parent and returns false for the rest of the gesture. Otherwise it keeps the
 * parent from intercepting. onScrollChanged captures scrollRange on the first scroll, and the down
 * check depends on that capture.
 */
package com.valvato.app.rosegal.view.widget.draglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustScrollView extends ScrollView {
    boolean atBottom = true;
    float downY = 0.0f;
    boolean disallowIntercept = true;
    /**
     * Stays -1 until the first scroll, which captures it. The bottom check then reads the current
     * range, so content that grows or shrinks later is measured as it is.
     */
    int scrollRange = -1;

    public CustScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == 0) {
            this.downY = ev.getRawY();
            this.disallowIntercept = true;
            // While scrollRange is still -1, a fresh view is never treated as at the bottom.
            // Otherwise the view is at the bottom when the visible bottom is within 2 pixels of
            // the range: range 1000, height 600 and scrollY 399 give 999, which is not below 998.
            if (this.scrollRange <= 0 || getScrollY() + getMeasuredHeight() < computeVerticalScrollRange() - 2) {
                this.atBottom = false;
            } else {
                this.atBottom = true;
            }
        } else if (ev.getAction() == 2) {
            if (!this.disallowIntercept) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            } else if (this.atBottom && this.downY - ev.getRawY() > 2.0f) {
                this.disallowIntercept = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }
        getParent().requestDisallowInterceptTouchEvent(this.disallowIntercept);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (this.scrollRange < 0) {
            this.scrollRange = computeVerticalScrollRange();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
