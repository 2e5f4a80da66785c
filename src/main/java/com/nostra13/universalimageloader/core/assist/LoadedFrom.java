package com.nostra13.universalimageloader.core.assist;

/**
 * Where a displayed image came from.
 */
public enum LoadedFrom {
    MEMORY_CACHE
}
