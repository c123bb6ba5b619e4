package com.valvato.library.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角图片: radius 圆角半径, margin 四周留白(像素)
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * radius is the corner radius in pixels on both axes; margin is the inset in pixels on every
     * side.
     */
    private int radius;
    private int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        super(context);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader is not shifted, so each source pixel keeps its place and the margin strip is
        // left unpainted: a 100x80 bitmap with margin 5 is drawn from (5, 5) to (95, 75).
        new Canvas(result).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Both parameters go into the id, so different radius or margin values are cached apart.
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
