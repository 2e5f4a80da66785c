package com.renvozo.meipaimv.util.bitmapfun.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.renvozo.meipaimv.util.debug.DebugConfig;

public class CountingBitmapDrawable extends BitmapDrawable {

    private int cacheRefCount = 0;
    private int displayRefCount = 0;
    private boolean cached;
    /**
     * Recycles only when neither count is positive, the drawable has been displayed at least once,
     * and the bitmap is not yet recycled.
     */
    private synchronized void recycleIfUnused() {
        if (cacheRefCount <= 0 && displayRefCount <= 0 && cached && hasValidBitmap()) {
            if (DebugConfig.isDebug()) {
                Log.d("CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
            }
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

  
    /**
     * Updates the display reference count of this drawable.
     *
     * @param isDisplayed true if the drawable is being displayed, false otherwise.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            // A false without a matching true drives this below zero, which still counts as
            // unused.
            if (isDisplayed) {
                displayRefCount++;
                cached = true;
            } else {
                displayRefCount--;
            }
        }
        // Check to see if recycle() can be called
        recycleIfUnused();
    }
}
