package com.nostra13.universalimageloader.cache.memory;

import com.nostra13.universalimageloader.core.imageaware.BaseBitmapDrawable;

import java.util.Collection;

/**
 * Memory cache of decoded images, keyed by cache key.
 */
public interface MemoryCache {

    boolean put(String key, BaseBitmapDrawable value);

    BaseBitmapDrawable get(String key);

    BaseBitmapDrawable remove(String key);

    Collection<String> keys();

    void clear();
}
