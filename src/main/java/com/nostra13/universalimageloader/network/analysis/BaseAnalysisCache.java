package com.nostra13.universalimageloader.network.analysis;

/**
 * Records request cost times (ms) under "uri_startTime" keys, in memory.
 */
public class BaseAnalysisCache extends NetworkAnalysisCache {

    public BaseAnalysisCache(int maxSize) {
        super(maxSize);
    }
}
