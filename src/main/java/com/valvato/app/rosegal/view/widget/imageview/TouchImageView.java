/*
 * Zooms and pans by setting the view's own scale and translation, leaving the image matrix alone.
 * A ScaleGestureDetector turns pinches into setZoom calls clamped to 1x..3x, and one-finger moves
 * pan by the raw pointer delta. panBy keeps the translation within the range where the scaled view
 * still covers its original bounds. The zoom field is the state that both gestures and the clamp
 * read.
 */
package com.valvato.app.rosegal.view.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch, from 1x to 3x, and pans with one finger while zoomed. While
 * zoomed it keeps its touches from the parent, so a pager does not turn the page.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 3f;
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is the old one times the pinch's scale factor, then clamped: at
                // 2.5x a factor of 1.4 gives 3.5, which is held at 3.
                setZoom(Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())));
                return true;
            }
        });
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        setScaleX(zoom);
        setScaleY(zoom);
        // Panning by zero re-applies the clamp, so lowering the zoom pulls the view back inside
        // the new limits; at 1x both limits are 0 and the view is centred.
        panBy(0, 0);
    }

    // Keeps the zoomed image covering the view.
    private void panBy(float dx, float dy) {
        // Scaling about the centre lets each side grow by (zoom-1)/2 of the size, and that is as
        // far as the view may shift: a 400px-wide view at 2x may move 200px either way.
        float maxX = (zoom - 1f) * getWidth() / 2f;
        float maxY = (zoom - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (zoom > 1f) {
            // Stops the parent from taking over the gesture while the image is zoomed.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Pans only for single-finger moves with no pinch running, so a pinch does not also
            // drag the image.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                    && !scaleDetector.isInProgress()) {
                panBy(event.getRawX() - lastX, event.getRawY() - lastY);
            }
        }
        // Raw screen coordinates are used because the view's translation would shift getX/getY
        // under the finger. The position is stored on every event, including the down, so the
        // first move's delta starts at the touch point.
        lastX = event.getRawX();
        lastY = event.getRawY();
        super.onTouchEvent(event);
        // Claiming every touch keeps the following move events coming to this view.
        return true;
    }
}
