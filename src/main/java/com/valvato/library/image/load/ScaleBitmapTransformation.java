/*
 * A Glide bitmap transformation that resizes each image to a fixed percentage of its own size and
 * ignores the target size Glide passes in. getId puts the percentage in the id, so each percentage
 * gets its own cache entry.
 */
package com.valvato.library.image.load;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 按百分比缩放图片, percent=50 即宽高各缩小一半
 */
public class ScaleBitmapTransformation extends BitmapTransformation {
    private int percent;

    public ScaleBitmapTransformation(Context context, int percent) {
        super(context);
        this.percent = percent;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division truncates, and each side is kept at 1 pixel or more: a 199x5 image at
        // percent 10 gives 19x1.
        int width = Math.max(1, toTransform.getWidth() * percent / 100);
        int height = Math.max(1, toTransform.getHeight() * percent / 100);
        return Bitmap.createScaledBitmap(toTransform, width, height, true);
    }

    @Override
    public String getId() {
        return "ScaleBitmapTransformation(percent=" + percent + ")";
    }
}
