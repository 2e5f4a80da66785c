/*
 * Starts cache preloads for a list of media: each non-null item's video URL is handed to the
 * CacheManager with the shared proxy and headers built for that item, and the CacheManager is
 * initialised first if needed. An empty list does nothing.
 */
package com.renvozo.meipaimv.community.feedline.media;

import android.app.Application;

import com.renvozo.chaos.CacheManager;
import com.renvozo.chaos.http.HttpConnectionFactory;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.CollectionUtils;
import com.renvozo.meipaimv.util.VideoCacheManager;

import java.util.HashMap;
import java.util.List;

/**
 * 视频预加载
 */
public class VideoPreloader {

    /**
     * Never filled, so each clone starts empty; cloning keeps the headers of one item out of the
     * shared map.
     */
    private static final HashMap<String, String> baseHeaders = new HashMap<String, String>(2);

    private static void ensureChaosInit() {
        // A null context is taken to mean init has not run yet; it runs with the application and a
        // null connection factory.
        if (CacheManager.getInstance().getContext() == null) {
            CacheManager.init(BaseApplication.getApplication(), (HttpConnectionFactory) null);
        }
    }

    public static void preload(List<MediaBean> dataSource) {
        if (!CollectionUtils.isEmpty(dataSource)) {
            Application app = BaseApplication.getApplication();
            com.danikula.videocache.g proxy = VideoCacheManager.getProxy();
            for (int i = 0; i < dataSource.size(); i++) {
                MediaBean mediaBean = dataSource.get(i);
                if (mediaBean != null) {
                    String url = mediaBean.getVideo();
                    HashMap<String, String> headers = (HashMap<String, String>) baseHeaders.clone();
                    headers.put("User-Agent", "meipai-android-" + AppUtils.getVersionName() + ";preload");
                    // Referer is the item's page URL, while the preload target is its video URL.
                    headers.put("Referer", mediaBean.getUrl());
                    ensureChaosInit();
                    CacheManager.getInstance().startPreload(app, proxy, false, url, headers);
                }
            }
        }
    }


    public static void prefetch(List<MediaBean> dataSource) {
    }
}
