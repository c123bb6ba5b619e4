// Stand-in for the app's own copy of Universal Image Loader (com.lib.nostra13), handing the work to the real 1.9.5: ImageLoaderConfiguration.
package com.lib.nostra13.universalimageloader.core;

import android.content.Context;

import com.lib.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.lib.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class ImageLoaderConfiguration {
    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;
    final DisplayImageOptions defaultOptions;

    private ImageLoaderConfiguration(Builder builder) {
        configuration = builder.builder.build();
        defaultOptions = builder.defaultOptions;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;
        private DisplayImageOptions defaultOptions;

        public Builder(Context context) {
            builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        public Builder threadPriority(int threadPriority) {
            builder.threadPriority(threadPriority);
            return this;
        }

        public Builder denyCacheImageMultipleSizesInMemory() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /**
         * UIL's builder takes any FileNameGenerator; this takes only Md5FileNameGenerator.
         */
        public Builder diskCacheFileNameGenerator(Md5FileNameGenerator fileNameGenerator) {
            builder.diskCacheFileNameGenerator(fileNameGenerator);
            return this;
        }

        public Builder diskCacheSize(int maxCacheSize) {
            builder.diskCacheSize(maxCacheSize);
            return this;
        }

        /**
         * Also keeps the wrapper, so its maxWidth stays with the configuration. A null argument
         * throws here, whereas UIL's builder accepts null.
         */
        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            builder.defaultDisplayImageOptions(options.options);
            defaultOptions = options;
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
            builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(tasksProcessingType.name()));
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
