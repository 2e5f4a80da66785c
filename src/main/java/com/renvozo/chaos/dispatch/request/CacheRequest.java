package com.renvozo.chaos.dispatch.request;

/**
 * The video address a dispatched address is asked for.
 */
public class CacheRequest {

    private final String url;

    public CacheRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
