/*
 * Wraps a Bitmap in a BitmapDrawable and adds size and dimension accessors that check for a null
 * bitmap first, returning 0 or the BITMAP_IS_NULL sentinel instead of throwing.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 加了防护的BitmapDrawable，防止因Bitmap为空得到Exception
 */

public class BaseBitmapDrawable extends BitmapDrawable {

    public static final int BITMAP_IS_NULL = -2;

    public BaseBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /**
     * Byte size is row bytes times height, e.g. 1600 row bytes × 300 rows = 480000; 0 without a
     * bitmap.
     */
    public int getSize() {
        return getBitmap() != null ? (getBitmap().getRowBytes() * getBitmap().getHeight()) : 0;
    }

    public boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Yields -2 rather than a height when no bitmap is set; printWidth behaves the same.
     */
    public int printHeight() {
        return getBitmap() != null ? getBitmap().getHeight() : BITMAP_IS_NULL;
    }

    public int printWidth() {
        return getBitmap() != null ? getBitmap().getWidth() : BITMAP_IS_NULL;
    }

}
