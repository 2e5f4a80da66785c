/*
 * Wraps a DiskCache and forwards each DiskCache call to its current delegate, so the wrapper can
 * be used at once while a different cache is supplied later. An inner LazyLoader, when run, asks
 * its getDiskCache for a cache and, if one comes back, swaps it in as the delegate. Calls made
 * after that swap go to the new cache, while calls made before it went to the one given to the
 * constructor.
 */
package com.nostra13.universalimageloader.cache.disc.impl;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.resize.BitmapCompressInfo;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LazyLoadDiscCache implements DiskCache {
    /**
     * Not final because LazyLoader.run replaces it.
     */
    private DiskCache delegate;

    public LazyLoadDiscCache(DiskCache diskCache) {
        this.delegate = diskCache;
    }

    @Override
    public File getDirectory() {
        return delegate.getDirectory();
    }

    @Override
    public File get(String imageUri) {
        return delegate.get(imageUri);
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        return delegate.save(imageUri, imageStream, listener);
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap, @Nullable BitmapCompressInfo info) throws IOException {
        return delegate.save(imageUri, bitmap, info);
    }

    @Override
    public boolean save(String imageUri, byte[] bytes, IoUtils.CopyListener listener) throws IOException {
        return delegate.save(imageUri, bytes, listener);
    }

    @Override
    public boolean remove(String imageUri) {
        return delegate.remove(imageUri);
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    /**
     * Inner rather than static so that run can assign the enclosing wrapper's delegate; subclasses
     * decide where the replacement cache comes from.
     */
    public abstract class LazyLoader implements Runnable {
        public abstract DiskCache getDiskCache();

        @Override
        public void run() {
            DiskCache diskCache = getDiskCache();
            // A null result leaves the current delegate in place.
            if (diskCache != null) {
                delegate = diskCache;
            }
        }
    }

    @Override
    public String toString() {
        return "LazyLoadDiscCache with " + delegate.toString();
    }
}
