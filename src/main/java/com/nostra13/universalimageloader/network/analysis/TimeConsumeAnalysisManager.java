/*
 * Measures request durations. eventStart stores each start time in a synchronized map keyed by uri
 * and thread id. eventEnd looks it up with the same key, logs end minus start, removes the entry,
 * and puts the duration into the analysis cache under uri_startTime. A start that never gets a
 * matching end stays in the map.
 */
package com.nostra13.universalimageloader.network.analysis;

import com.nostra13.universalimageloader.utils.L;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取网络请求的耗时
 */

class TimeConsumeAnalysisManager extends BaseAnalysisManager {

    Map<String, Long> mUrlStartTimeMap = Collections.synchronizedMap(new HashMap<String, Long>());

    public TimeConsumeAnalysisManager() {
    }

    public TimeConsumeAnalysisManager(BaseAnalysisCache analysisCache) {
        mAnalysisCache = analysisCache;
    }

    public void clearMemory() {
        if (mAnalysisCache != null) {
            mAnalysisCache.evictAll();
        }
    }

    @Override
    protected BaseAnalysisCache createDefaultCache() {
        return super.createDefaultCache();
    }

    /**
     * Keying by thread id keeps concurrent requests for one uri apart; a second start on the same
     * thread overwrites the first.
     */
    String createKey(BaseAnalysisEntity request) {
        return request.uri + "_" + request.threadId;
    }

    String createRecordKey(String uri, long startTime) {
        return uri + "_" + startTime;
    }

    @Override
    public void event(BaseAnalysisEntity request) {

    }

    @Override
    public void eventEnd(BaseAnalysisEntity request) {
        String urlKey = createKey(request);
        Long startTime = getUrlStartTimeMap().get(urlKey);
        // no start recorded for this uri and thread
        if (startTime != null && startTime > 0) {
            Long costTime = request.endTime - startTime;
            L.d("uri : " + request.uri + " cost time = " + costTime + "ms");
            getUrlStartTimeMap().remove(urlKey);
            if (mAnalysisCache != null) {
                // The start time in the key gives repeated requests of one uri separate cache
                // entries, e.g. "a.png_1000" and "a.png_2000".
                mAnalysisCache.put(createRecordKey(request.uri, startTime), costTime);//record the cost time
            }
        }
    }

    @Override
    public void eventStart(BaseAnalysisEntity request) {
        getUrlStartTimeMap().put(createKey(request), request.startTime);
    }

    Map<String, Long> getUrlStartTimeMap() {
        return mUrlStartTimeMap != null ? mUrlStartTimeMap : new HashMap<String, Long>();
    }
}
