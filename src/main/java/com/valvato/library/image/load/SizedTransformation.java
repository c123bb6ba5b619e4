/*
 * A Glide bitmap transformation that scales every image to one width and height fixed at
 * construction, without keeping the aspect ratio; the requested size and the pool go unused, and
 * getId puts both numbers in the cache id.
 */
package com.valvato.library.image.load;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 缩放成指定的宽高(像素)
 */
public class SizedTransformation extends BitmapTransformation {
    private int width;
    private int height;

    public SizedTransformation(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return Bitmap.createScaledBitmap(toTransform, width, height, true);
    }

    @Override
    public String getId() {
        return "SizedTransformation(width=" + width + ", height=" + height + ")";
    }
}
