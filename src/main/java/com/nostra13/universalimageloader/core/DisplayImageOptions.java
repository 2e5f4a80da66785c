/*
 * Per-request image settings, fixed once built: the Builder starts from the defaults below, its
 * chained setters overwrite them, and build copies each value into a final field of a new
 * instance. Placeholder resource ids become drawables only when a getter is given Resources, and a
 * getter returns null for an id of 0. The decoding options object is passed on by reference, not
 * copied, so the builder and every instance it builds share it.
 */
package com.nostra13.universalimageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.BaseBitmapDrawable;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * How one image is loaded and shown: placeholders, caching, re-encoding and decoding.
 * Made by {@link Builder}.
 */
public final class DisplayImageOptions {

    /**
     * Puts the drawable into the target as it is.
     */
    private static final BitmapDisplayer SIMPLE_DISPLAYER = new BitmapDisplayer() {
        @Override
        public void display(BaseBitmapDrawable drawable, ImageAware imageAware, LoadedFrom loadedFrom) {
            // Ignores where the image came from and what setImageDrawable returns; it keeps no
            // state, so one static instance is the default displayer for every options object.
            imageAware.setImageDrawable(drawable);
        }
    };

    /**
     * Drawable resource ids of the three placeholders; 0, the builder's default, gives no drawable
     * (see drawable).
     */
    private final int imageResOnLoading;
    private final int imageResForEmptyUri;
    private final int imageResOnFail;
    /**
     * Package-private and final: code in this package reads them directly, and they cannot change
     * after build.
     */
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final int memoryCacheMaxWidth;
    final int memoryCacheMaxHeight;
    final int diskCacheMaxWidth;
    final int diskCacheMaxHeight;
    final boolean cacheMultipleSizesInDiskCache;
    final Bitmap.CompressFormat compressFormat;
    final int compressQuality;
    final boolean considerExifParams;
    /**
     * Same object as the builder's, assigned by reference, so a change made through
     * getDecodingOptions shows in every options object built by that builder.
     */
    private final BitmapFactory.Options decodingOptions;
    private final BitmapDisplayer displayer;
    private final int fragmentHashcode;
    private final boolean completeFailBitmap;

    /**
     * Copies the builder's fields one by one; a field added to both classes must also be copied
     * here, or the built object keeps its Java default.
     */
    private DisplayImageOptions(Builder builder) {
        imageResOnLoading = builder.imageResOnLoading;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        imageResOnFail = builder.imageResOnFail;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        memoryCacheMaxWidth = builder.memoryCacheMaxWidth;
        memoryCacheMaxHeight = builder.memoryCacheMaxHeight;
        diskCacheMaxWidth = builder.diskCacheMaxWidth;
        diskCacheMaxHeight = builder.diskCacheMaxHeight;
        cacheMultipleSizesInDiskCache = builder.cacheMultipleSizesInDiskCache;
        compressFormat = builder.compressFormat;
        compressQuality = builder.compressQuality;
        considerExifParams = builder.considerExifParams;
        decodingOptions = builder.decodingOptions;
        displayer = builder.displayer;
        fragmentHashcode = builder.fragmentHashcode;
        completeFailBitmap = builder.completeFailBitmap;
    }

    private static Drawable drawable(Resources res, int resId) {
        // Skips getDrawable when the id is 0 or no Resources is given; for example, an unset
        // placeholder (id 0) returns null even with valid Resources.
        return resId != 0 && res != null ? res.getDrawable(resId) : null;
    }

    public Drawable getImageOnLoading(Resources res) {
        return drawable(res, imageResOnLoading);
    }

    public Drawable getImageForEmptyUri(Resources res) {
        return drawable(res, imageResForEmptyUri);
    }

    public Drawable getImageOnFail(Resources res) {
        return drawable(res, imageResOnFail);
    }

    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    public BitmapDisplayer getDisplayer() {
        return displayer;
    }

    /**
     * @return hash code of the fragment the image belongs to, 0 when none
     */
    public int getFragmentHashcode() {
        return fragmentHashcode;
    }

    /**
     * @return true when a failed load is completed with a bitmap made from the placeholders
     */
    public boolean isCompleteFailBitmap() {
        return completeFailBitmap;
    }

    /**
     * Setters return this for chaining, and values never set keep the defaults below; build may be
     * called more than once, each time making a new object from the current values.
     */
    public static class Builder {
        private int imageResOnLoading = 0;
        private int imageResForEmptyUri = 0;
        private int imageResOnFail = 0;
        private boolean cacheInMemory = false;
        private boolean cacheOnDisk = false;
        private int memoryCacheMaxWidth = 0;
        private int memoryCacheMaxHeight = 0;
        private int diskCacheMaxWidth = 0;
        private int diskCacheMaxHeight = 0;
        private boolean cacheMultipleSizesInDiskCache = false;
        /**
         * Defaults for re-encoding are JPEG at quality 100; compressQuality later stores whatever
         * number it is given, without a range check.
         */
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private int compressQuality = 100;
        private boolean considerExifParams = false;
        /**
         * One Options object per builder, handed to every object it builds.
         */
        private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        private BitmapDisplayer displayer = SIMPLE_DISPLAYER;
        private int fragmentHashcode = 0;
        private boolean completeFailBitmap = false;

        public Builder() {
            // ARGB_8888 stores 4 bytes per pixel, so a 100 x 100 image decodes to 40,000 bytes.
            decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        public Builder showImageOnLoading(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageResForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        /**
         * Largest size a decoded image is kept at in memory.
         */
        public Builder memoryCacheExtraOptions(int maxWidth, int maxHeight) {
            memoryCacheMaxWidth = maxWidth;
            memoryCacheMaxHeight = maxHeight;
            return this;
        }

        /**
         * Largest size an image is re-encoded at on disk.
         */
        public Builder diskCacheExtraOptions(int maxWidth, int maxHeight) {
            diskCacheMaxWidth = maxWidth;
            diskCacheMaxHeight = maxHeight;
            return this;
        }

        public Builder cacheImageMultipleSizesInDiskCache() {
            // Only turns the flag on; nothing on the builder sets it back to false.
            cacheMultipleSizesInDiskCache = true;
            return this;
        }

        public Builder compressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder compressQuality(int compressQuality) {
            this.compressQuality = compressQuality;
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        /**
         * A failed load is completed with a bitmap made from the placeholders (see LoadLocalImageTask).
         */
        public Builder completeFailBitmap(boolean completeFailBitmap) {
            this.completeFailBitmap = completeFailBitmap;
            return this;
        }

        /**
         * Takes the builder's values at this moment; later setter calls do not reach objects
         * already built, except through the shared decoding options.
         */
        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
