package com.nostra13.universalimageloader.network.analysis;

import android.support.v4.util.Pools;

/**
 * Reuses request events so that timing every download makes little garbage.
 */
class NetworkEntityPool {

    private final Pools.SynchronizedPool<NetworkAnalysisEntity> pool =
            new Pools.SynchronizedPool<NetworkAnalysisEntity>(10);

    NetworkAnalysisEntity getEntity() {
        NetworkAnalysisEntity entity = pool.acquire();
        return entity != null ? entity : new NetworkAnalysisEntity();
    }

    /**
     * Clears the entity and keeps it for reuse; it must not be used afterwards.
     */
    void releaseEntity(NetworkAnalysisEntity entity) {
        entity.analysisName = null;
        entity.uri = null;
        entity.threadId = 0;
        entity.startTime = 0;
        entity.endTime = 0;
        pool.release(entity);
    }
}
