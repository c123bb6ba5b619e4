/*
 * Hands a vertical drag to the parent when the gesture begins with the list scrolled fully up and
 * the finger then pulls downward. ACTION_DOWN (0) resets the state and samples the top position.
 * ACTION_MOVE (2) past a 2-pixel downward slop flips disallowIntercept off, lets the parent
 * intercept and returns false until the next down. Any other move keeps the parent from
 * intercepting, so the list scrolls itself.
 */
package com.valvato.app.rosegal.view.widget.draglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustListView extends ListView {
    boolean atTop = true;
    float downY = 0.0f;
    boolean disallowIntercept = true;

    public CustListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == 0) {
            this.downY = ev.getRawY();
            this.disallowIntercept = true;
            this.atTop = isAtTop();
        } else if (ev.getAction() == 2) {
            if (!this.disallowIntercept) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            } else if (this.atTop && ev.getRawY() - this.downY > 2.0f) {
                this.disallowIntercept = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }
        getParent().requestDisallowInterceptTouchEvent(this.disallowIntercept);
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        // The list counts as at the top when item 0 is visible and its top lies within 2 pixels of
        // the top padding; with no children it also counts.
        if (getFirstVisiblePosition() == 0 && Math.abs(getChildAt(0).getTop() - getPaddingTop()) < 2) {
            return true;
        }
        return false;
    }
}
