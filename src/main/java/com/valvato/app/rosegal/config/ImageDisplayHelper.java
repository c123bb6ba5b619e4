/*
 * Loads an image from a URL or other model into an ImageView through Glide, driven by a
 * RequestOptions object. display takes the view's context and hands off to loadImage. loadImage
 * picks the request kind (animated GIF, bitmap or drawable) and the scale mode from option flags,
 * then adds caching, priority, cache signature, placeholders, size and an optional listener before
 * it starts the load. The load goes either straight into the view with a cache-key thumbnail, or
 * through applyPlaceholder, which may send it to a custom target. Any exception while the request
 * is built is caught and shown as the error image, if one is set.
 */
package com.valvato.app.rosegal.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.Target;
import com.c.log.Logger;
import com.valvato.library.image.load.CircleTransformation;
import com.valvato.library.image.load.GrayscaleTransformation;
import com.valvato.library.image.load.ImageLoadListener;
import com.valvato.library.image.load.RoundedCornersTransformation;
import com.valvato.library.image.load.ScaleBitmapTransformation;
import com.valvato.library.image.load.SizedTransformation;
import com.valvato.library.util.RequestOptions;
import com.valvato.library.util.StringUtils;

public class ImageDisplayHelper {
    /**
     * 默认配置项
     */
    public static final RequestOptions defaultOptions = new RequestOptions
            .Builder()
            .setTimeoutMs(2)
            .setDiskCacheEnabled(true)
            .setDiskCacheStrategy(RequestOptions.DiskCacheStrategy.SOURCE)
            .setPriority(RequestOptions.Priority.HIGH)
            .build();

    /**
     * 加载GIF的时候
     */
    public static final RequestOptions gifOptions = new RequestOptions
            .Builder()
            .setTimeoutMs(0)
            .setFallbackEnabled(true)
            .setDiskCacheStrategy(RequestOptions.DiskCacheStrategy.SOURCE)
            .setPriority(RequestOptions.Priority.HIGH)
            .build();

    public static void display(ImageView view, String url, RequestOptions options, ImageLoadListener listener) {
        Context context = view.getContext();
        loadImage(context, view, url, options, listener);
    }

    private static void loadImage(Context context, ImageView view,
                                  Object objUrl, RequestOptions options, ImageLoadListener listener) {
        // A null or blank model is logged and skipped without touching the view, so the view keeps
        // whatever it showed before; through the format overload, ImageLoader is only a tag
        // candidate.
        if (objUrl == null || StringUtils.isBlank(objUrl.toString())) {
            Logger.verbose("ImageLoader", "objUrl is null");
            return;
        }

        // defaultOptions has timeoutMs 2 and disk cache on, which gives an untransformed bitmap
        // request with source disk caching and high priority.
        if (options == null) {
            options = defaultOptions;
        }
        GenericRequestBuilder request = null;
        try {
            //GIF使用专用配置，不设置监听
            if (objUrl.toString().endsWith(".gif")) {
                // The match is case-sensitive and covers the whole string, so .GIF, or a .gif URL
                // followed by a query string, keeps the caller's options; gifOptions gives a
                // centre-cropped GIF request.
                options = gifOptions;
                listener = null;
            }
            // The three flags are checked in this order, and the first true one picks the request
            // kind. Options must set at least one of them; otherwise request stays null, the
            // chained calls below throw, and the catch block handles it.
            if (options.isFallbackEnabled()) {
                GifTypeRequest fileRequest = Glide.with(context).load(objUrl).asGif();
                if (options.getTimeoutMs() == 0) {
                    fileRequest.centerCrop();
                } else {
                    fileRequest.fitCenter();
                }
                request = fileRequest;
            } else if (options.isDiskCacheEnabled()) {
                BitmapTypeRequest bigRequest = Glide.with(context).load(objUrl).asBitmap();
                // getTimeoutMs chooses the scale mode here: 0 centre-crops, 2 leaves the bitmap
                // untransformed, and any other value fits it inside the view.
                switch (options.getTimeoutMs()) {
                    case 0: {
                        bigRequest.centerCrop();
                        break;
                    }
                    case 2: {
                        bigRequest.dontTransform();
                        break;
                    }
                    default: {
                        bigRequest.fitCenter();
                        break;
                    }
                }
                request = bigRequest;

                // Only the first true flag in this chain adds a transformation, so at most one of
                // the sized, circle, greyscale, rounded-corner or quality-scaled transformations
                // is applied.
                if (options.isAutoClone()) {
                    bigRequest.transform(new Transformation[]{new SizedTransformation(context, 50, 50)});
                } else if (options.isOnlyRetrieveFromCache()) {
                    bigRequest.transform(new Transformation[]{new CircleTransformation(context)});
                } else if (options.isDontAnimate()) {
                    bigRequest.transform(new Transformation[]{new GrayscaleTransformation(context)});
                } else if (options.isUseAnimationPool()) {
                    bigRequest.transform(new Transformation[]{new RoundedCornersTransformation(context, 8, 8)});
                } else if (options.isPrefetch()) {
                    bigRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new ScaleBitmapTransformation(context, options.getQuality())});
                }
            } else if (options.isCenterCrop()) {
                DrawableRequestBuilder bitmapRequest = Glide.with(context).load(objUrl).centerCrop();
                if (options.getTimeoutMs() == 0) {
                    bitmapRequest.centerCrop();
                } else {
                    bitmapRequest.fitCenter();
                }
                request = bitmapRequest;
            }

            request.diskCacheStrategy(options.getDiskCacheStrategy().getStrategy()).skipMemoryCache(options.isMemoryCacheEnabled()).priority(options.getPriority().getPriority());
            request.dontAnimate();

            // The signature is part of Glide's cache key. By default it is the URL string; a tag
            // lets callers force a separate cache entry or share one across URLs.
            if (options.getTag() != null) {
                request.signature(new com.bumptech.glide.signature.StringSignature(options.getTag()));
            } else {
                request.signature(new com.bumptech.glide.signature.StringSignature(objUrl.toString()));
            }

            // A transition factory takes precedence: the placeholder resource is set only when no
            // factory is given.
            if (options.getTransitionFactory() != null) {
                request.animate(options.getTransitionFactory());
            } else if (options.getPlaceholderId() != null) {
                request.placeholder(options.getPlaceholderId());
            }
            // A multiplier such as 0.1 first shows a copy decoded at a tenth of the target size; 0
            // or less skips it.
            if (options.getThumbnailMultiplier() > 0.0F) {
                request.thumbnail(options.getThumbnailMultiplier());
            }
            // getOverrideHeight is used as the error drawable resource, which the catch block also
            // shows; getOverrideWidth becomes the fallback resource shown for a null model.
            if (options.getOverrideHeight() != null) {
                request.error(options.getOverrideHeight());
            }
            if (options.getOverrideWidth() != null) {
                request.fallback(options.getOverrideWidth());
            }
            // Forces the decode size given in options instead of the view's measured size.
            if (options.getSize() != null) {
                request.override(options.getSize().getWidth(), options.getSize().getHeight());
            }

            if (listener != null) {
                attachListener(request, listener);
            }
            // With a cache key, a second bitmap request for that key serves as the thumbnail, and
            // the load always goes into the view, so any custom target in options is ignored.
            if (options.getCacheKey() != null) {
                BitmapTypeRequest cacheRequest = Glide.with(context).load(options.getCacheKey()).asBitmap();
                request.thumbnail(cacheRequest).into(view);
            } else {
                applyPlaceholder(request, options, view);
            }
        } catch (Exception e) {
            // Only failures while the request is built or started land here; failures during the
            // load itself reach the listener instead.
            e.printStackTrace();
            if (view != null && options != null && options.getOverrideHeight() != null)
                view.setImageResource(options.getOverrideHeight());
        }
    }

    /**
     * Both callbacks return false, so Glide still delivers the bitmap or error drawable to the
     * target and the listener only observes. onLoadFailed fires even when Glide supplies no
     * exception.
     */
    private static void attachListener(GenericRequestBuilder request, final ImageLoadListener listener) {
        request.listener(new com.bumptech.glide.request.RequestListener<Object, Bitmap>() {
            @Override
            public boolean onException(Exception e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                listener.onLoadFailed();
                if (e != null) {
                    e.printStackTrace();
                    Logger.verbose("setListener>>>>>onException:" + e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                listener.onLoadSuccess(resource);
                Logger.verbose("setListener>>>>onException>>>>>");
                return false;
            }
        });
    }

    /**
     * Picks the first non-null custom target in this fixed order and falls back to the view, so
     * only one target ever receives the load.
     */
    private static void applyPlaceholder(GenericRequestBuilder request, RequestOptions options, ImageView view) {
        if (options.getBitmapTarget() != null) {
            request.into(options.getBitmapTarget());
        } else if (options.getViewTarget() != null) {
            request.into(options.getViewTarget());
        } else if (options.getSignature() != null) {
            request.into(options.getSignature());
        } else if (options.getEncoder() != null) {
            request.into(options.getEncoder());
        } else {
            request.into(view);
        }
    }
}
