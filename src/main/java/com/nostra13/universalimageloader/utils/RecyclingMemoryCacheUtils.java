package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.imageaware.BaseBitmapDrawable;
import com.nostra13.universalimageloader.core.imageaware.UIUtils;

import java.util.Collection;

/**
 * Recycling Cache util class
 *
 */
public class RecyclingMemoryCacheUtils {
    /*
     * Clean the memory cache.
     */
    public static void clearMemoryCache(MemoryCache memoryCache) {
        // 清空缓存前先检查每个缓存的 drawable
        if (memoryCache != null) {
            // Every entry is passed to checkRecyclingBitmapDrawable with false before the cache is
            // emptied. A null cache is a no-op.
            Collection<String> keys = memoryCache.keys();
            for (String key : keys) {
                UIUtils.checkRecyclingBitmapDrawable(memoryCache.get(key), false);
            }
            memoryCache.clear();
        }
    }

    /**
     * Puts value into this cache under the specified key.
     * <p/>
     * <b>Note:</b> If the cache previously contained a mapping for the key, the old value is replaced in original
     * {@link MemoryCache cache}, but the old value is not recycled. Old value is just removed from cache. It should be
     * recycled manually. Please use {@link #remove(MemoryCache, String)} before to retrieve old value and recycle it.
     *
     * @return <tt>true</tt> - if value was put into cache successfully, <tt>false</tt> - if value was <b>not</b> put
     * into cache
     */
    public static boolean put(MemoryCache memoryCache, String key, BaseBitmapDrawable value) {
        // A null cache or value returns false without touching the cache.
        boolean hasPut = false;
        if(memoryCache != null && value != null) {
            // This is called with true before the put, even when the put then returns false.
            UIUtils.checkRecyclingBitmapDrawable(value, true);
            hasPut = memoryCache.put(key, value);
        }
        return hasPut;
    }

    /**
     * Removes item with the specified key and returns its value. <b>Note:</b> this method just removes passed {@linkplain
     * MemoryCache cache} mapping. Value itself <b>is not recycled</b>! You should recycle it manually if it's needed.
     *
     * @return Old value which was cached for passed key (<b>not recycled</b>); <tt>null</tt> if no value was cached for
     * passed key
     */
    public static BaseBitmapDrawable remove(MemoryCache memoryCache, String key) {
        BaseBitmapDrawable oldOne = null;
        if(memoryCache != null) {
            // The current value is checked with false before removal; it may be null when the key
            // is absent.
            UIUtils.checkRecyclingBitmapDrawable(memoryCache.get(key), false);
            oldOne = memoryCache.remove(key);
        }
        return oldOne;
    }
}
