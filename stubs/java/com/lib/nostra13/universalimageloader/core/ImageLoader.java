// Stand-in for the app's own copy of Universal Image Loader (com.lib.nostra13), handing the work to the real 1.9.5, plus its extra members (fade-in, rounded corners, maximum width, memory-cache check).
package com.lib.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;

import com.lib.nostra13.universalimageloader.core.assist.FailReason;
import com.lib.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class ImageLoader {
    private static final int FADE_IN_MILLIS = 300;
    private static final float CORNER_RADIUS = 8f;
    private static final BitmapProcessor ROUNDED_CORNERS = new BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap bitmap) {
            Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    CORNER_RADIUS, CORNER_RADIUS, paint);
            return rounded;
        }
    };
    private static volatile ImageLoader instance;

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public synchronized void init(ImageLoaderConfiguration configuration) {
        // Replaced on every call, while the wrapped Universal Image Loader keeps its first
        // configuration and only logs a warning on a later init.
        defaultOptions = configuration.defaultOptions != null ? configuration.defaultOptions.options
                : com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple();
        loader.init(configuration.configuration);
    }

    public void displayImage(String uri, ImageView imageView) {
        display(uri, imageView, null, 0, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        display(uri, imageView, options.options, options.maxWidth, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        display(uri, imageView, options.options, options.maxWidth, listener);
    }

    /** animate: the image fades in when it was not already in memory. */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, boolean animate,
                             ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.DisplayImageOptions shown = options.options;
        if (animate) {
            shown = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cloneFrom(shown)
                    .displayer(new FadeInBitmapDisplayer(FADE_IN_MILLIS)).build();
        }
        display(uri, imageView, shown, options.maxWidth, listener);
    }

    /** With the default options; roundedCorners: the loaded bitmap, also the one the listener gets, has rounded corners. */
    public void displayImage(String uri, ImageView imageView, boolean roundedCorners, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.DisplayImageOptions shown = defaultOptions;
        if (roundedCorners) {
            shown = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cloneFrom(shown)
                    .postProcessor(ROUNDED_CORNERS).build();
        }
        display(uri, imageView, shown, 0, listener);
    }

    /** Whether the memory cache holds this image, at any size. */
    public boolean hasMemoryCache(String uri, ImageView imageView) {
        return !MemoryCacheUtils.findCacheKeysForImageUri(uri, loader.getMemoryCache()).isEmpty();
    }

    public void stop() {
        loader.stop();
    }

    public void clearMemoryCache() {
        loader.clearMemoryCache();
    }

    public void clearDiskCache() {
        loader.clearDiskCache();
    }

    private void display(String uri, ImageView imageView, com.nostra13.universalimageloader.core.DisplayImageOptions options,
                         int maxWidth, final ImageLoadingListener listener) {
        ImageSize targetSize = maxWidth > 0 ? new ImageSize(maxWidth, Integer.MAX_VALUE) : null;
        loader.displayImage(uri, new ImageViewAware(imageView), options, targetSize, listener == null ? null
                : new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // The failure type and cause that Universal Image Loader reports are dropped; the
                // listener always gets an empty FailReason.
                listener.onLoadingFailed(imageUri, view, new FailReason());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        }, null);
    }
}
