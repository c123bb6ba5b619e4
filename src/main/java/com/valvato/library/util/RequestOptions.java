/*
 * Holds the settings for one image load. The private constructor copies them field by field from a
 * Builder, so instances come only from Builder.build(). The Priority and DiskCacheStrategy enums
 * each wrap the matching Glide constant, which callers read back through getPriority() or
 * getStrategy() to pass on to Glide. Only the timeout, fallback flag, disk-cache flag, disk-cache
 * strategy and priority have Builder setters; every other value keeps the Builder's initial value.
 */
package com.valvato.library.util;

import android.graphics.Bitmap;
import android.view.View;

public class RequestOptions {
    /**
     * Override width and height of the image
     */
    private Integer overrideWidth;
    /**
     * Boxed, so the width and height stay null rather than 0 while unset, and the Builder leaves
     * them unset.
     */
    private Integer overrideHeight;

    /**
     * Identifies how to scale the image down when it's an output size option is set.
     */
    private boolean centerCrop;

    /**
     * RequestOptions retryCount
     */
    private int retryCount;

    /**
     * Output size of the image
     */
    private Size2 size;

    /**
     * Http timeout mills for getting image
     */
    private int timeoutMs = 0;
    /**
     * Whether to use a fallback image when loading fails
     */
    private boolean fallbackEnabled;

    /**
     * Copied from Builder.setDiskCacheEnabled, and false unless that setter was called.
     */
    private boolean diskCacheEnabled;
    /**
     * The Builder has no setter for this, so it is always false.
     */
    private boolean memoryCacheEnabled;

    /**
     * Gets/Sets the local cache feature
     */
    private DiskCacheStrategy diskCacheStrategy;

    /**
     * Holds HIGH unless Builder.setPriority was called, and in that case holds whatever value was
     * passed, null included.
     */
    private Priority priority;

    /**
     * The Builder offers no setter for this, so it stays at 0.0f.
     */
    private float thumbnailMultiplier;

    private String cacheKey;

    /**
     * The Glide bitmap and view targets, like the signature and encoder fields below, are left
     * null by the Builder.
     */
    private com.bumptech.glide.request.target.SimpleTarget<Bitmap> bitmapTarget;

    private com.bumptech.glide.request.target.ViewTarget<? extends android.view.View, com.bumptech.glide.load.resource.drawable.GlideDrawable> viewTarget;

    private com.bumptech.glide.request.target.NotificationTarget signature;

    private com.bumptech.glide.request.target.AppWidgetTarget encoder;

    /**
     * Boxed so that an unset placeholder stays null rather than resource id 0.
     */
    private Integer placeholderId;

    private com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator transitionFactory;

    private boolean onlyRetrieveFromCache;

    private boolean autoClone;

    private boolean dontAnimate;

    private boolean useAnimationPool;

    private boolean prefetch;

    /**
     * Starts at 90 in the Builder and is copied unchanged.
     */
    private int quality;

    private String tag;

    /**
     * Copies each Builder value once. Because RequestOptions has getters only, changes made to the
     * Builder afterwards do not reach an instance that was already built.
     */
    private RequestOptions(Builder builder) {
        overrideWidth = builder.overrideWidth;
        overrideHeight = builder.overrideHeight;
        centerCrop = builder.centerCrop;

        retryCount = builder.retryCount;

        size = builder.size;
        timeoutMs = builder.timeoutMs;
        fallbackEnabled = builder.fallbackEnabled;

        diskCacheEnabled = builder.diskCacheEnabled;
        memoryCacheEnabled = builder.memoryCacheEnabled;

        diskCacheStrategy = builder.diskCacheStrategy;

        thumbnailMultiplier = builder.thumbnailMultiplier;

        cacheKey = builder.cacheKey;

        bitmapTarget = builder.bitmapTarget;
        viewTarget = builder.viewTarget;

        signature = builder.signature;

        encoder = builder.encoder;

        placeholderId = builder.placeholderId;

        transitionFactory = builder.transitionFactory;

        priority = builder.priority;

        useAnimationPool = builder.useAnimationPool;
        onlyRetrieveFromCache = builder.onlyRetrieveFromCache;
        autoClone = builder.autoClone;
        dontAnimate = builder.dontAnimate;
        prefetch = builder.prefetch;

        quality = builder.quality;

        tag = tag;
    }

    public Integer getOverrideWidth() {
        return overrideWidth;
    }

    public Integer getOverrideHeight() {
        return overrideHeight;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public Size2 getSize() {
        return size;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    public boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    public boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public Priority getPriority() {
        return priority;
    }

    public float getThumbnailMultiplier() {
        return thumbnailMultiplier;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public com.bumptech.glide.request.target.SimpleTarget<Bitmap> getBitmapTarget() {
        return bitmapTarget;
    }

    public com.bumptech.glide.request.target.ViewTarget<? extends android.view.View, com.bumptech.glide.load.resource.drawable.GlideDrawable> getViewTarget() {
        return viewTarget;
    }

    public com.bumptech.glide.request.target.NotificationTarget getSignature() {
        return signature;
    }

    public com.bumptech.glide.request.target.AppWidgetTarget getEncoder() {
        return encoder;
    }

    public Integer getPlaceholderId() {
        return placeholderId;
    }

    public com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator getTransitionFactory() {
        return transitionFactory;
    }

    public boolean isOnlyRetrieveFromCache() {
        return onlyRetrieveFromCache;
    }

    public boolean isAutoClone() {
        return autoClone;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }

    public boolean isUseAnimationPool() {
        return useAnimationPool;
    }

    public boolean isPrefetch() {
        return prefetch;
    }

    public int getQuality() {
        return quality;
    }

    public String getTag() {
        return tag;
    }

    /**
     * A plain width and height pair, read through getters.
     */
    public static class Size2 {
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Maps each priority one-to-one onto Glide's Priority of the same name, and getPriority()
     * returns that Glide value.
     */
    public enum Priority {
        LOW(com.bumptech.glide.Priority.LOW),
        NORMAL(com.bumptech.glide.Priority.NORMAL),
        HIGH(com.bumptech.glide.Priority.HIGH),
        IMMEDIATE(com.bumptech.glide.Priority.IMMEDIATE);

        com.bumptech.glide.Priority priority;

        Priority(com.bumptech.glide.Priority priority) {
            this.priority = priority;
        }

        public com.bumptech.glide.Priority getPriority() {
            return priority;
        }
    }

    /**
     * Wraps Glide's DiskCacheStrategy the same way: NONE, SOURCE, RESULT and ALL each carry the
     * Glide constant of the same name.
     */
    public enum DiskCacheStrategy {
        NONE(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE),
        SOURCE(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE),
        RESULT(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT),
        ALL(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        private com.bumptech.glide.load.engine.DiskCacheStrategy strategy;

        DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
            this.strategy = strategy;
        }

        public com.bumptech.glide.load.engine.DiskCacheStrategy getStrategy() {
            return strategy;
        }
    }

    /**
     * Collects options through chained setters that each return this. Call build() last to get an
     * options object holding the values set so far.
     */
    public static class Builder {

        private Integer overrideWidth;
        private Integer overrideHeight;
        private boolean centerCrop;

        private int retryCount;

        private Size2 size;

        /**
         * Http timeout mills
         */
        private int timeoutMs = 0;

        private boolean fallbackEnabled;

        private boolean diskCacheEnabled;
        private boolean memoryCacheEnabled;

        /**
         * ALL is used when setDiskCacheStrategy is never called.
         */
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;

        private float thumbnailMultiplier;

        /**
         * Provide the cache key of the image
         */
        private String cacheKey;

        private com.bumptech.glide.request.target.SimpleTarget<Bitmap> bitmapTarget;
        private com.bumptech.glide.request.target.ViewTarget<? extends View, com.bumptech.glide.load.resource.drawable.GlideDrawable> viewTarget;

        private com.bumptech.glide.request.target.NotificationTarget signature;

        private com.bumptech.glide.request.target.AppWidgetTarget encoder;

        /**
         * Placeholder resource id
         */
        private Integer placeholderId;

        private com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator transitionFactory;

        /**
         * HIGH is used when setPriority is never called.
         */
        private Priority priority = Priority.HIGH;

        private boolean useAnimationPool;

        private boolean onlyRetrieveFromCache;

        private boolean autoClone;

        private boolean dontAnimate;

        private boolean prefetch;

        /**
         * Image quality
         */
        private int quality = 90;

        public Builder() {

        }

        /**
         * 设置超时时间
         */
        public Builder setTimeoutMs(int timeoutMs) {
            // The value is stored as given with no range check, and it stays 0 when never set.
            this.timeoutMs = timeoutMs;

            return this;
        }

        /**
         * 遇到网络错误时，是否使用默认图片显示
         */
        public Builder setFallbackEnabled(boolean fallbackEnabled) {
            this.fallbackEnabled = fallbackEnabled;

            return this;
        }

        public Builder setDiskCacheEnabled(boolean diskCacheEnabled) {
            this.diskCacheEnabled = diskCacheEnabled;

            return this;
        }

        public Builder setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            // A null argument is stored as given and replaces the ALL default.
            this.diskCacheStrategy = diskCacheStrategy;

            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;

            return this;
        }


        /**
         * Each call makes a fresh options object. One Builder can therefore produce several
         * objects, with settings changed between calls, and earlier results are left unaffected.
         */
        public RequestOptions build() {
            return new RequestOptions(this);
        }


    }
}
