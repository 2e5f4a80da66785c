/*
 * Sends video play statistics off the calling thread. report hands each event to a single-thread
 * executor, so uploads run one at a time in submission order. Each task labels the current network
 * and builds request parameters from the event's fields. It then calls StatisticsApi with the
 * account's OAuth bean. getInstance returns one shared uploader, but the constructor is public,
 * and each extra instance owns its own worker thread.
 */
package com.renvozo.meipaimv.community.mediadetail2.statistics;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.api.StatisticsApi;
import com.renvozo.meipaimv.util.MobileNetUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 视频播放信息上报器
 * 
 */
public class PlayStatisticsUploader {
    private final ExecutorService executor;

    private static class PlayStatsThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread( @NonNull Runnable r) {
            final Thread result = new Thread(r);
            result.setName("PlayStatisticsThread");
            // The executor's only worker gets this fixed name and is made non-daemon.
            result.setDaemon(false);
            return result;
        }
    }

    /**
     * Lazy holder: the shared instance and its executor are created on the first getInstance call,
     * and class initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final PlayStatisticsUploader instance = new PlayStatisticsUploader();
    }

    public PlayStatisticsUploader() {
        executor = Executors.newSingleThreadExecutor(new PlayStatsThreadFactory());
    }

    public static PlayStatisticsUploader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 开启一条上报消息
     * 
     */
    public void report(final PlayStatsEvent statsData) {
        // A null event is dropped without error.
        if (statsData != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Application application = BaseApplication.getApplication();
                    String net;
                    // The label is "wifi" on Wi-Fi; otherwise it is the operator name joined
                    // directly to the network name.
                    if (NetworkUtils.isWifi(application)) {
                        net = "wifi";
                    } else {
                        net = MobileNetUtils.getOperatorName(application) + MobileNetUtils.getNetworkName(application);
                    }

                    RequestParams params = new RequestParams();
                    params.put("id", statsData.mediaId);
                    params.put("from", statsData.from);
                    params.put("media_time", statsData.mediaTime);
                    params.put("play_time", statsData.playTime);
                    // start_time is sent only when positive, so zero or a negative value leaves
                    // the field out.
                    if (statsData.startTime > 0) {
                        params.put("start_time", statsData.startTime);
                    }
                    if (!TextUtils.isEmpty(net)) {
                        params.put("network", net);
                    }
                    // is_from_scroll is sent as 1 only for plays that came from scrolling;
                    // otherwise it is absent.
                    if (statsData.fromScroll) {
                        params.put("is_from_scroll", 1);
                    }
                    // The token is read inside the task, so the account at upload time, not at
                    // report time, is used.
                    StatisticsApi statisticsAPI = new StatisticsApi(AccountHelper.getOauthBean());
                    statisticsAPI.reportPlay(params);
                }
            });
        }
    }

    /**
     * 上报统计消息结构
     * 
     */
    public static class PlayStatsEvent {
        private final long mediaId;
        private final int mediaTime;
        private final long startTime;
        private final float playTime;
        private final int from;
        private final boolean fromScroll;

        /**
         * The argument order differs from the field order: playTime comes before startTime, so
         * callers must follow this constructor's order.
         */
        public PlayStatsEvent(long mediaId, int mediaTime, float playTime, long startTime,  int from, boolean fromScroll) {
            this.mediaId = mediaId;
            this.mediaTime = mediaTime;
            this.startTime = startTime;
            this.playTime = playTime;
            this.from = from;
            this.fromScroll = fromScroll;
        }
    }
}
