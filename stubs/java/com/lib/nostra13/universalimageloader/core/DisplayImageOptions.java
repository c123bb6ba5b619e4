// Stand-in for the app's own copy of Universal Image Loader (com.lib.nostra13), handing the work to the real 1.9.5: DisplayImageOptions, plus a settable maximum width.
package com.lib.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.lib.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class DisplayImageOptions {
    final com.nostra13.universalimageloader.core.DisplayImageOptions options;
    int maxWidth;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    /** Images shown with these options are decoded no wider than this; 0 for no limit. */
    public void setMaxWidth(int maxWidth) {
        // The width is only stored on this wrapper. UIL 1.9.5's DisplayImageOptions has no width
        // limit, so the wrapped options never see it.
        this.maxWidth = maxWidth;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder showImageOnLoading(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            builder.bitmapConfig(bitmapConfig);
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(imageScaleType.name()));
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
