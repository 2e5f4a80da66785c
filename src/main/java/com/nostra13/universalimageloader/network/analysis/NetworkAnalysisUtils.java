/*
 * Lazily created singleton that timestamps request starts and ends per uri and calling thread, but
 * only while ImageLoader's network analysis flag is on. Entities come from a static
 * NetworkEntityPool and go to a TimeConsumeAnalysisManager, which pairs a start and an end by uri
 * and thread id and stores the duration in its cache. setDiskCache swaps that cache.
 */
package com.nostra13.universalimageloader.network.analysis;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 使用Url请求的耗时来量化网络
 */

public class NetworkAnalysisUtils {

    private BaseAnalysisManager<NetworkAnalysisEntity> mAnalysisManager;

    private volatile static NetworkAnalysisUtils mAnalysisUtils;

    private final static NetworkEntityPool mEntityPool = new NetworkEntityPool();

    private NetworkAnalysisUtils() {
        mAnalysisManager = new TimeConsumeAnalysisManager();
    }

    public static NetworkAnalysisUtils getInstance() {
        if (mAnalysisUtils == null) {
            synchronized (NetworkAnalysisUtils.class) {
                if (mAnalysisUtils == null) {
                    mAnalysisUtils = new NetworkAnalysisUtils();
                }
            }
        }
        return mAnalysisUtils;
    }

    public void getRequestCostTime(String uri) {
        if (ImageLoader.getInstance().isNetworkAnalysisEnable()) {
            // Only uri, threadId and endTime are set; the entity can go back to the pool right
            // after eventEnd because the manager reads it only during that call.
            NetworkAnalysisEntity networkEntity = mEntityPool.getEntity();
            networkEntity.uri = uri;//uri
            networkEntity.threadId = Thread.currentThread().getId();//thread id
            networkEntity.endTime = System.currentTimeMillis();//request end time
            mAnalysisUtils.mAnalysisManager.eventEnd(networkEntity);
            mEntityPool.releaseEntity(networkEntity);
        }
    }

    public void recordRequestStart(String uri) {
        if (ImageLoader.getInstance().isNetworkAnalysisEnable()) {
            NetworkAnalysisEntity networkEntity = mEntityPool.getEntity();
            networkEntity.uri = uri;//uri
            networkEntity.threadId = Thread.currentThread().getId();//thread id
            networkEntity.startTime = System.currentTimeMillis();//request start time
            mAnalysisUtils.mAnalysisManager.eventStart(networkEntity);
        }
    }

    /**
     * set custom analysis impl
     *
     * @param analysisCache analysis impl
     */
    public void setDiskCache(BaseAnalysisCache analysisCache) {
        // Entries already in the previous cache are not carried over to the new one.
        mAnalysisManager.setDiskCache(analysisCache);
    }

}
