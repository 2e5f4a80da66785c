package com.nostra13.universalimageloader.core.imageaware;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Counts how many caches hold it and recycles its bitmap once the last one lets it go.
 */
public class RecyclingBitmapDrawable extends BaseBitmapDrawable {

    private int cacheRefCount = 0;
    private boolean hasBeenCached;

    public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public synchronized void setIsCached(boolean isCached) {
        if (isCached) {
            cacheRefCount++;
            hasBeenCached = true;
        } else if (cacheRefCount > 0) {
            cacheRefCount--;
        }
        if (cacheRefCount <= 0 && hasBeenCached && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }
}
