/*
 * Exercises LazyLoadDiscCache with DiskCache fakes rooted at fixed directories. Calls pass through
 * to the current delegate. Running a LazyLoader swaps in the cache its getDiskCache returns, and a
 * run that returns null leaves the previous delegate in place.
 */
package com.nostra13.universalimageloader.cache.disc.impl;

import static org.junit.Assert.assertEquals;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class LazyLoadDiscCacheTest {

    /**
     * Builds a DiskCache through a dynamic proxy. get(name) resolves to a file under dir,
     * getDirectory returns dir itself, and any other call answers null, so only those two methods
     * are usable.
     */
    private static DiskCache cacheIn(String dir) {
        return (DiskCache) Proxy.newProxyInstance(DiskCache.class.getClassLoader(), new Class<?>[]{DiskCache.class},
                (p, m, a) -> m.getName().equals("get") ? new File(dir, (String) a[0])
                        : m.getName().equals("getDirectory") ? new File(dir) : null);
    }

    @Test
    public void loaderSwapsTheDelegateOnlyWhenItHasOne() {
        final LazyLoadDiscCache lazy = new LazyLoadDiscCache(cacheIn("/tmp/first"));
        assertEquals(new File("/tmp/first/a.jpg"), lazy.get("a.jpg"));
        lazy.new LazyLoader() {
            @Override
            public DiskCache getDiskCache() {
                return cacheIn("/tmp/real");
            }
        }.run();
        assertEquals(new File("/tmp/real/a.jpg"), lazy.get("a.jpg"));
        lazy.new LazyLoader() {
            @Override
            public DiskCache getDiskCache() {
                return null;
            }
        }.run();
        assertEquals(new File("/tmp/real"), lazy.getDirectory());
    }
}
