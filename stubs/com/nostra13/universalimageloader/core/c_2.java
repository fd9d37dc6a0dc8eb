// Stand-in for UIL's DisplayImageOptions (renamed `c_2` in this build); wraps the real final class.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    // DisplayImageOptions.Builder
    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        // resetViewBeforeLoading
        public a a(boolean reset) {
            builder.resetViewBeforeLoading(reset);
            return this;
        }

        // cacheInMemory
        public a b(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        // cacheOnDisk
        public a c(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public a a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a a(ImageScaleType type) {
            builder.imageScaleType(type);
            return this;
        }

        // build
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
