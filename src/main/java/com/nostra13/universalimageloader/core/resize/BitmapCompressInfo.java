package com.nostra13.universalimageloader.core.resize;

import android.graphics.Bitmap;

/**
 * How a bitmap is compressed when it is written to the disk cache.
 */
public class BitmapCompressInfo {

    public final Bitmap.CompressFormat format;
    public final int quality;

    public BitmapCompressInfo(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }
}
