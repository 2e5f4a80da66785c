/*
 * Carries the urls and listener read by VideoCacheController.resolveUrl. A non-empty cache url is
 * preferred over the original, the proxy url goes to the report session, and the listener receives
 * forwarded callbacks.
 */
package com.renvozo.chaos.player;

import com.danikula.videocache.a_2;

public class VideoSource {

    private String originalUrl;
    private String cacheUrl;
    private String proxyUrl;
    private a_2 listener;

    public VideoSource(String originalUrl, String cacheUrl) {
        this.originalUrl = originalUrl;
        this.cacheUrl = cacheUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setListener(a_2 callback) {
        listener = callback;
    }


    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public String getCacheUrl() {
        return cacheUrl;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public a_2 getListener() {
        return listener;
    }
}
