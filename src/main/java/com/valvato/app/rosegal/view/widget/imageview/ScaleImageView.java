/*
 * Sizes an ImageView so its height keeps the aspect ratio of an image size the caller supplies.
 * Each setter requests a layout, so the next measure pass uses the latest values.
 */
package com.valvato.app.rosegal.view.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width in the ratio of the image size set on it. Without a
 * size it measures as a plain ImageView.
 */
public class ScaleImageView extends ImageView {
    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        requestLayout();
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes must be positive. Until then, or after either is set to zero, ImageView's own
        // measuring applies, and the division below never sees a zero width.
        if (imageWidth > 0 && imageHeight > 0) {
            // With no width limit the image's own width is used; otherwise the offered size is
            // taken, for AT_MOST as well as EXACTLY.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? imageWidth : MeasureSpec.getSize(widthMeasureSpec);
            // Integer division rounds the height down: a 300px width with a 400x600 image gives
            // 300*600/400 = 450.
            setMeasuredDimension(width, width * imageHeight / imageWidth);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
