/*
 * Image view that stretches its image to fill the view and, once told an image size, sets its own
 * height to its width times a stored aspect ratio. applyBounds or applyBoundsWithPadding compute
 * that ratio and request a layout, and onMeasure then uses it in place of normal measuring. On
 * Lollipop and later, a background whose class name contains "ripple" is kept, its hotspot is
 * widened beyond the view, and it is drawn over the image, while a finished touch is turned into a
 * cancel plus a delayed click.
 */
package com.valvato.app.rosegal.view.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.util.TransitionUtils;

public class MResizableImageView extends ImageView {
    private Context context;
    /**
     * Height divided by width; zero or less makes onMeasure fall back to ImageView's own
     * measuring.
     */
    private double aspectRatio;
    private boolean ripple;
    /**
     * Holds the background only when it looks like a ripple on Lollipop or later, otherwise null,
     * which turns off the hotspot and overlay code.
     */
    private Drawable background;
    private Drawable imgDrawable;
    public MResizableImageView(Context context) {
        super(context);
        initialize(context);
    }

    public MResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public MResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void setRipple(boolean selected) {
        ripple = selected;
        // Clears the view's background resource but keeps the stored drawable, so onDraw still
        // draws it over the image while ripple is true.
        setBackgroundResource(0);
    }

    private void initialize(Context context) {
        // Only the first call sets things up.
        if (this.context != null) {
            return;
        }
        this.context = context;
        setScaleType(ScaleType.FIT_XY);
        if(TransitionUtils.isLollipop()){
            background = getBackground();
            // Any background class whose name contains "ripple", in any letter case, counts as a
            // ripple.
            if(background != null && background.getClass().getName().toLowerCase().contains("ripple")){
                ripple = true;
            }else{
                background = null;
            }
        }
    }

    public void applyBounds(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if(background != null && TransitionUtils.isLollipop()){
            int extraSpace = AppUtil.dpToPx(getContext(), 50.0F);
            // The hotspot reaches extraSpace pixels past every edge of the given size.
            background.setHotspotBounds(-extraSpace, -extraSpace, width + extraSpace, height+ extraSpace);
        }
        // The ratio is reset only when the layout height differs; for example, 300x400 gives
        // 1.333..., and a measured width of 600 then becomes 800 high.
        if (params.height != height) {
            aspectRatio = height / Float.valueOf(width);
            requestLayout();
        }
    }

    public void applyBoundsWithPadding(int width, int height, int padding) {
        // Here padding is used as the available width, and a value of 0 leaves size and hotspot
        // untouched.
        if(padding == 0){
            return;
        }
        // Scale the image size to the available width minus a 12dp margin
        int displayWidth = padding - AppUtil.dpToPx(context, 12.0F);
        // The division is done in float and then truncated: an image of 300x400 with displayWidth
        // 288 gives 115200 / 300 = 384.
        int displayHeight = (int) (displayWidth * height / Float.valueOf(width));
        ViewGroup.LayoutParams params = getLayoutParams();
        if(background != null && TransitionUtils.isLollipop()){
            int extraSpace = AppUtil.dpToPx(getContext(), 50.0F);
            background.setHotspotBounds(-extraSpace, -extraSpace, displayWidth + extraSpace, displayHeight+ extraSpace);
        }
        if (params.height != displayHeight) {
            // 384 / 288 gives 1.333..., the image's own ratio apart from the rounding of
            // displayHeight.
            aspectRatio = displayHeight / Float.valueOf(displayWidth);
            requestLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image, so the ripple shows on top of it.
        if(ripple && background != null){
            background.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored and the result truncated, so width 601 with ratio 1.3333
            // gives 801.
            int height = (int) (width * aspectRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before Lollipop, every event goes straight to ImageView.
        if(TransitionUtils.isLollipop()){
            switch (ev.getAction()){
                case MotionEvent.ACTION_UP:
                    // On Lollipop and later the up event is passed on as a cancel, which clears the
                    // pressed state, and the click comes only from this call 400 ms later when the
                    // touch ended on the view.
                    boolean inside = ev.getX() >= 0 && ev.getY() >= 0
                            && ev.getX() < getWidth() && ev.getY() < getHeight();
                    // obtain makes a copy, so ev itself is left unchanged; the copy is recycled
                    // right after it is dispatched.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (inside) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                performClick();
                            }
                        },400);
                    }
                    // The up event counts as handled even when it ended outside the view; other
                    // actions fall through to the normal dispatch.
                    return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.imgDrawable = drawable;
        // Clearing the image also clears the view's tag.
        if(imgDrawable == null){
            setTag(null);
        }
    }

    /**
     * Returns the last drawable passed through setImageDrawable, which may be null.
     */
    public Drawable getImgDrawable() {
        return imgDrawable;
    }
}
