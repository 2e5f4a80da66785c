/*
 * Base for managers that take start, end and plain events about requests and record results in a
 * BaseAnalysisCache. The constructor calls the overridable createDefaultCache, so an override runs
 * before the subclass's own field initializers; the default cache has a max size of 1024.
 */
package com.nostra13.universalimageloader.network.analysis;

/**
 * 网络请求管理器，通过事件触发，获取指定uri的耗时
 */

public abstract class BaseAnalysisManager<AnalysisEntity extends BaseAnalysisEntity> {

    static final int MEMORY_CACHE_SIZE = 1024;

    protected BaseAnalysisCache mAnalysisCache;

    BaseAnalysisManager() {
        mAnalysisCache = createDefaultCache();
    }

    protected BaseAnalysisCache createDefaultCache() {
        BaseAnalysisCache baseAnalysis = new BaseAnalysisCache(MEMORY_CACHE_SIZE);
        return baseAnalysis;
    }

    public abstract void event(AnalysisEntity entity);

    public abstract void eventEnd(AnalysisEntity entity);

    public abstract void eventStart(AnalysisEntity entity);

    /**
     * set custom analysis impl
     *
     * @param baseAnalysis analysis impl
     */
    public void setAnalysisManager(BaseAnalysisCache baseAnalysis) {
        // This setter and setDiskCache replace the same field, so whichever is called last decides
        // the cache.
        this.mAnalysisCache = baseAnalysis;
    }

    /**
     * set custom file analysis impl
     *
     * @param baseAnalysis analysis impl
     */
    public void setDiskCache(BaseAnalysisCache baseAnalysis) {
        this.mAnalysisCache = baseAnalysis;
    }

}
