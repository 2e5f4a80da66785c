/*
 * Keeps one lazily created HttpProxyCacheServer shared through static synchronized methods.
 * release shuts it down and clears the field, so the next getProxy builds a fresh one.
 */
package com.renvozo.meipaimv.util;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

public class VideoCacheManager {

    private static com.danikula.videocache.HttpProxyCacheServer proxyCache;

    /**
     * 释放资源
     */
    public static synchronized void release(){
        if(proxyCache != null){
            proxyCache.shutdown();
            proxyCache = null;
        }
    }

    /**
     * 获取本地代理服务器
     */
    public static synchronized com.danikula.videocache.HttpProxyCacheServer getProxy(){
        if(proxyCache == null) createProxy();
        return proxyCache;
    }

    /**
     * 创建本地代理服务器
     */
    private static void createProxy(){
        // Cached video goes to the media_save folder from StoragePaths, capped at 200*1024*1024
        // bytes, that is 200 MB.
        proxyCache = new com.danikula.videocache.HttpProxyCacheServer.Builder(BaseApplication.getApplication())
                .cacheDirectory(new File(StoragePaths.getMediaSavePath()))//缓存目录
                .maxCacheSize(200*1024*1024)//缓存最大空间
                .build();


    }

}
