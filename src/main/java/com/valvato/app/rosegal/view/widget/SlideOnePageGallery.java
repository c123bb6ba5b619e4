/*
 * Turns every fling into a single directional key press, so a swipe of any speed moves the
 * selection by exactly one item.
 */
package com.valvato.app.rosegal.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves by one item per fling, whatever the fling's speed.
 */
public class SlideOnePageGallery extends Gallery {

    public SlideOnePageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX means the finger moved right, which maps to DPAD_LEFT and the
        // previous item; zero or negative goes to the next item. The gallery's own velocity-based
        // scroll is never started.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
