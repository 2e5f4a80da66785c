/*
 * Measures a raw LruCache by each entry's byteCount, and counts an entry with zero or negative
 * byteCount as 1 so it still takes up capacity.
 */
package com.renvozo.meipaimv.opengl;

import android.util.LruCache;

public class TextureEntryCache extends LruCache {
    public TextureEntryCache(int maxSize) {
        super(maxSize);
    }

    protected int sizeOfEntry(Object key, TextureIdManager.TextureEntry value) {
        final int size = value.byteCount > 0 ? value.byteCount : 1;
        return size;
    }

    protected int sizeOf(Object key, Object value) {
        return this.sizeOfEntry((Object) key, (TextureIdManager.TextureEntry) value);
    }
}
