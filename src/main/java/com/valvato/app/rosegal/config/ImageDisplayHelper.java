package com.valvato.app.rosegal.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.b.a.b_2;
import com.b.a.c_2;
import com.b.a.d.g;
import com.b.a.e_2;
import com.b.a.h.b.l;
import com.b.a.h_2;
import com.b.a.i_2;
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
        if (StringUtils.isBlank(objUrl.toString())) {
            Logger.verbose("ImageLoader", "objUrl is null");
            return;
        }

        if (options == null) {
            options = defaultOptions;
        }
        e_2 request = null;
        try {
            //GIF使用专用配置，不设置监听
            if (objUrl.toString().endsWith(".gif")) {
                options = gifOptions;
                listener = null;
            }
            if (options.isFallbackEnabled()) {
                h_2 fileRequest = i_2.b(context).a(objUrl).m();
                if (options.getTimeoutMs() == 0) {
                    fileRequest.a();
                } else {
                    fileRequest.b();
                }
                request = fileRequest;
            } else if (options.isDiskCacheEnabled()) {
                b_2 bigRequest = i_2.b(context).a(objUrl).l();
                switch (options.getTimeoutMs()) {
                    case 0: {
                        bigRequest.a();
                        break;
                    }
                    case 2: {
                        bigRequest.d();
                        break;
                    }
                    default: {
                        bigRequest.b();
                        break;
                    }
                }
                request = bigRequest;

                if (options.isAutoClone()) {
                    bigRequest.a(new g[]{new SizedTransformation(context, 50, 50)});
                } else if (options.isOnlyRetrieveFromCache()) {
                    bigRequest.a(new g[]{new CircleTransformation(context)});
                } else if (options.isDontAnimate()) {
                    bigRequest.a(new g[]{new GrayscaleTransformation(context)});
                } else if (options.isUseAnimationPool()) {
                    bigRequest.a(new g[]{new RoundedCornersTransformation(context, 8, 8)});
                } else if (options.isPrefetch()) {
                    bigRequest.a(new com.b.a.d.d.a.d[]{new ScaleBitmapTransformation(context, options.getQuality())});
                }
            } else if (options.isCenterCrop()) {
                c_2 bitmapRequest = i_2.b(context).a(objUrl).c();
                if (options.getTimeoutMs() == 0) {
                    bitmapRequest.a();
                } else {
                    bitmapRequest.b();
                }
                request = bitmapRequest;
            }

            request.b(options.getDiskCacheStrategy().getStrategy()).b(options.isMemoryCacheEnabled()).b(options.getPriority().getPriority());
            request.i();

            if (options.getTag() != null) {
                request.b(new com.b.a.i.b_2(options.getTag()));
            } else {
                request.b(new com.b.a.i.b_2(objUrl.toString()));
            }

            if (options.getTransitionFactory() != null) {
                request.b(options.getTransitionFactory());
            } else if (options.getPlaceholderId() != null) {
                request.f(options.getPlaceholderId());
            }
            if (options.getThumbnailMultiplier() > 0.0F) {
                request.b(options.getThumbnailMultiplier());
            }
            if (options.getOverrideHeight() != null) {
                request.d(options.getOverrideHeight());
            }
            if (options.getOverrideWidth() != null) {
                request.e(options.getOverrideWidth());
            }
            if (options.getSize() != null) {
                request.b(options.getSize().getWidth(), options.getSize().getHeight());
            }

            if (listener != null) {
                attachListener(request, listener);
            }
            if (options.getCacheKey() != null) {
                b_2 cacheRequest = i_2.b(context).a(options.getCacheKey()).l();
                request.b(cacheRequest).a(view);
            } else {
                applyPlaceholder(request, options, view);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (view != null && options != null && options.getOverrideHeight() != null)
                view.setImageResource(options.getOverrideHeight());
        }
    }

    private static void attachListener(e_2 request, final ImageLoadListener listener) {
        request.b(new com.b.a.h.d<Object, Bitmap>() {
            @Override
            public boolean a(Exception e, Object model, l<Bitmap> target, boolean isFirstResource) {
                listener.onLoadFailed();
                if (e != null) {
                    e.printStackTrace();
                    Logger.verbose("setListener>>>>>onException:" + e.getMessage());
                }
                return false;
            }

            @Override
            public boolean a(Bitmap resource, Object model, l<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                listener.onLoadSuccess(resource);
                Logger.verbose("setListener>>>>onException>>>>>");
                return false;
            }
        });
    }

    private static void applyPlaceholder(e_2 request, RequestOptions options, ImageView view) {
        if (options.getBitmapTarget() != null) {
            request.a(options.getBitmapTarget());
        } else if (options.getViewTarget() != null) {
            request.a(options.getViewTarget());
        } else if (options.getSignature() != null) {
            request.a(options.getSignature());
        } else if (options.getEncoder() != null) {
            request.a(options.getEncoder());
        } else {
            request.a(view);
        }
    }
}
