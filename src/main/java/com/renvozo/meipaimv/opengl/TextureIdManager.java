/*
 * Owns a texture cache whose capacity is a fifth of the maximum heap in bytes. When an entry
 * leaves the cache, its bitmap is recycled if it is still live; otherwise its GL texture id is
 * deleted.
 */
package com.renvozo.meipaimv.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class TextureIdManager {

    /**
     * Example: a 256 MB heap limit gives a capacity of about 51 MB, measured in byteCount.
     */
    private TextureEntryCache textureCache = new TextureEntryCache(calculateCacheSize()) {
        protected void recycleEntry(boolean evicted, Object key, TextureEntry oldValue, TextureEntry newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if(oldValue != null){
                // Only one of the two branches runs: the bitmap is recycled or the texture is
                // deleted. glDeleteTextures needs the thread that holds the GL context.
                if (oldValue.bitmap != null && oldValue.bitmap.isRecycled() == false) {
                    oldValue.bitmap.recycle();
                    oldValue.bitmap = null;
                } else {
                    int[] ids = new int[1];
                    ids[0] = oldValue.textureId;
                    GLES20.glDeleteTextures(1, ids, 0);
                }
            }

        }

        // LruCache calls this on eviction, removal and replacement; the casts send each case to
        // recycleEntry.
        protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
            recycleEntry(evicted, key, (TextureEntry) oldValue, (TextureEntry) newValue);
        }
    };

    private int calculateCacheSize() {
        return (int) (Runtime.getRuntime().maxMemory() * 0.2f);
    }

    public static class TextureEntry {
        public Bitmap bitmap;
        public int textureId;
        public int byteCount;
    }


}
