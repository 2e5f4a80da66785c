/*
 * LRU cache of Long values keyed by uri strings, sized by a formula over key length and value.
 */
package com.nostra13.universalimageloader.network.analysis;

import android.support.v4.util.LruCache;

/**
 * 网络分析的内存缓存
 */

class NetworkAnalysisCache extends LruCache<String, Long> {
    public NetworkAnalysisCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public void resize(int maxSize) {
        super.resize(maxSize);
    }


    /**
     * E.g. 20-char key, value 150: 85/8 = 10, plus 1200, over 1000 gives 1 unit.
     */
    @Override
    protected int sizeOf(String key, Long value) {
        //计算当前Item所占内存的算法条件有两个key和value，key是uri存在String，value是long
        return (int) (((key.length() * 2 + 45) / 8 + value * 8L) / 1000L);
    }

}
