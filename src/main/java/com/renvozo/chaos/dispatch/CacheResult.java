package com.renvozo.chaos.dispatch;

/**
 * Answer of a {@link CacheConfig}: the dispatched address, possibly empty.
 */
public class CacheResult {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
