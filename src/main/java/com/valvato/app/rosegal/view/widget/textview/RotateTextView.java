/*
 * Draws the text rotated about the view's centre by turning the canvas before TextView draws.
 */
package com.valvato.app.rosegal.view.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn turned by 45 degrees about its centre, as on a corner badge. The
 * view's bounds stay upright.
 */
public class RotateTextView extends TextView {
    /**
     * Canvas.rotate turns clockwise for positive angles, so -45 tilts the text up to the right.
     */
    private static final float DEGREES = -45f;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        // Undoes the rotation for anything drawn later on the same canvas.
        canvas.restore();
    }
}
