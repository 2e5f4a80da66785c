package com.renvozo.chaos.dispatch;

import com.renvozo.chaos.dispatch.request.CacheRequest;

/**
 * Asks the app for the dispatched (CDN) address of a video.
 */
public interface CacheConfig {

    /**
     * @return the dispatched address, or null when there is none
     */
    CacheResult dispatch(CacheRequest request);
}
