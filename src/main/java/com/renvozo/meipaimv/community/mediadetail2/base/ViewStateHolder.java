package com.renvozo.meipaimv.community.mediadetail2.base;

import android.support.v4.util.LongSparseArray;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Tracks one loading flag and a requesting flag per data id. The flag is volatile, while the
 * per-id map is guarded by a read-write lock so reads may overlap.
 */
public class ViewStateHolder {

    private volatile boolean viewReady;

    private final LongSparseArray<Boolean> states = new LongSparseArray<>();

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public void startLoading() {
        viewReady = true;
    }

    public void markFinished(final long dataId) {
        lock.writeLock().lock();
        try {
            states.put(dataId, false);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void stopLoading() {
        viewReady = false;
    }

    public void markRequesting(final long dataId) {
        lock.writeLock().lock();
        try {
            states.put(dataId, true);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean isLoading() {
        return viewReady;
    }

    public boolean isRequesting(final long dataId) {
        lock.readLock().lock();
        try {
            // Ids that were never marked count as inactive.
            return states.get(dataId, false);
        } finally {
            lock.readLock().unlock();
        }

    }
}
