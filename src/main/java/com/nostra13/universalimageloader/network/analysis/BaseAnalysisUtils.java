/*
 * Lazily created singleton that timestamps the start and end of a request for a uri on the calling
 * thread and passes each as a new entity to a TimeConsumeAnalysisManager. Nothing is recorded
 * unless ImageLoader's network analysis flag is on. A start and an end are paired only when they
 * share the uri and the thread.
 */
package com.nostra13.universalimageloader.network.analysis;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 使用Url请求的耗时来量化网络
 */

public class BaseAnalysisUtils {

    private BaseAnalysisManager<BaseAnalysisEntity> mAnalysisManager;

    private volatile static BaseAnalysisUtils mAnalysisUtils;

    private BaseAnalysisUtils() {
        mAnalysisManager = new TimeConsumeAnalysisManager();
    }

    public static BaseAnalysisUtils getInstance() {
        if (mAnalysisUtils == null) {
            // Double-checked locking on the volatile field; the lock is the NetworkAnalysisUtils
            // class object, so it is shared with that singleton's creation.
            synchronized (NetworkAnalysisUtils.class) {
                if (mAnalysisUtils == null) {
                    mAnalysisUtils = new BaseAnalysisUtils();
                }
            }
        }
        return mAnalysisUtils;
    }

    /**
     * Records only the end time plus analysisName; the manager computes the duration when a start
     * for the same uri and thread was stored earlier.
     */
    public void getRequestCostTime(String uri, String analysisName) {
        if (ImageLoader.getInstance().isNetworkAnalysisEnable()) {
            BaseAnalysisEntity networkEntity = new BaseAnalysisEntity();
            networkEntity.analysisName = analysisName;
            networkEntity.uri = uri;//uri
            networkEntity.threadId = Thread.currentThread().getId();//thread id
            networkEntity.endTime = System.currentTimeMillis();//request end time
            mAnalysisUtils.mAnalysisManager.eventEnd(networkEntity);
        }
    }

    public void recordRequestStart(String uri) {
        if (ImageLoader.getInstance().isNetworkAnalysisEnable()) {
            BaseAnalysisEntity networkEntity = new BaseAnalysisEntity();
            networkEntity.uri = uri;//uri
            networkEntity.threadId = Thread.currentThread().getId();//thread id
            networkEntity.startTime = System.currentTimeMillis();//request start time
            mAnalysisUtils.mAnalysisManager.eventStart(networkEntity);
        }
    }

}
