/*
 * Decodes, scales, rotates and encodes Android Bitmaps. The two decode methods make two passes:
 * the first reads only the bounds, then calculateInSampleSize picks a power-of-two sample size
 * that keeps the image above the requested size where the source allows, and the file path variant
 * also undoes the EXIF rotation. The scaling and rotating steps recycle the input bitmap whenever
 * they produce a new one, so callers must stop using the bitmap they passed in. bitmapToBase64
 * turns a bitmap into single-line base64 JPEG text.
 */
package com.valvato.app.rosegal.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    /**
     * Returns null for a null bitmap instead of wrapping it.
     */
    public static Drawable createDrawable(Resources res, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        return new BitmapDrawable(res, bm);
    }

    /**
     * Each factor is target divided by source for its axis; for example, a 400x200 source scaled
     * to 200x200 gives wr 0.5 and hr 1.0, so the aspect ratio is not kept. originBitmap must be
     * non-null, because its size is read here before the null check in scaleBitmapByFactor.
     */
    public static Bitmap scaleBitmap(Bitmap originBitmap, int width, int height) {
        float wr = (float) width / originBitmap.getWidth();
        float hr = (float) height / originBitmap.getHeight();
        return scaleBitmapByFactor(originBitmap, wr, hr);
    }

    public static Bitmap scaleBitmapByFactor(Bitmap originBitmap, float wr, float hr) {
        if (originBitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(wr, hr);
        Bitmap scaleBitmap = Bitmap.createBitmap(
                originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);

        // createBitmap can return the source itself when the matrix leaves it unchanged, and
        // recycling is skipped then so the returned bitmap stays usable. In every other case the
        // caller's bitmap is recycled.
        if (originBitmap != null && scaleBitmap != originBitmap) {
            originBitmap.recycle();
        }

        return scaleBitmap;
    }

    /**
     * Decode a bitmap, and auto rotate the bitmap by the orientation in exif info
     */
    public static Bitmap decodeBitmapFile(String pathName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the full decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        Bitmap decodedBitmap = BitmapFactory.decodeFile(pathName, options);

        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(pathName);
            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation counts as normal; mirrored and other orientations leave degree
            // at 0, so only plain 90, 180 and 270 rotations are undone.
            int orientation = exifOrientation != null ? Integer
                    .parseInt(exifOrientation) : ExifInterface.ORIENTATION_NORMAL;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (degree > 0) {
            Matrix mat = new Matrix();
            // Rotating about the centre while passing the full source rectangle makes createBitmap
            // swap width and height for 90 and 270 degrees.
            mat.setRotate(degree, decodedBitmap.getWidth() / 2.0f, decodedBitmap.getHeight() / 2.0f);
            Bitmap rotatedBitmap = Bitmap.createBitmap(
                    decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), mat, true);
            if (decodedBitmap != null) {
                decodedBitmap.recycle();
            }
            decodedBitmap = rotatedBitmap;
        }


        return decodedBitmap;
    }

    public static Bitmap decodeBitmapFromUri(Context ctx, Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass consumes this stream, so a second stream is opened for the pixel pass;
        // each stream is closed in a finally block even when decoding throws.
        InputStream boundsStream = ctx.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        InputStream pixelStream = ctx.getContentResolver().openInputStream(uri);
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeStream(pixelStream, null, options);
        } finally {
            closeQuietly(pixelStream);
        }
        return bm;
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request.
     * Example: a 4000x3000 source with a 1000x1000 request gives halves of 2000 and 1500; at 1
     * both exceed 1000, so the size becomes 2; at 2 the height half is 750, so 2 is returned and
     * the image decodes at 2000x1500. A source within the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static String bitmapToBase64(Bitmap bm) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG at quality 75 drops any alpha channel, and NO_WRAP keeps the output on one line
        // with no inserted newlines. bm must be non-null.
        bm.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
        byte[] data = byteArrayOutputStream.toByteArray();
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

        return base64;
    }
}
