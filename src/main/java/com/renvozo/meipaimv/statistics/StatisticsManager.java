/*
 * Entry points for statistics. initAnalytics and initUmeng set up the two SDKs, and logEvent
 * passes action events with a parameter map to b_2.a. The debug-log methods delegate to
 * StatisticsConfig.
 */
package com.renvozo.meipaimv.statistics;

import android.app.Application;

import com.renvozo.library.analytics.EventType;
import com.renvozo.library.analytics.b_2;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 统计服务的初始化，
 */
public class StatisticsManager {
    public static final String TAG = StatisticsManager.class.getSimpleName();

    /**
     * 初始化统计SDK
     * @param context the app context
     */
    public static void initAnalytics(final Application context) {
        // Catches Throwable, errors included, so a failing setup is printed instead of reaching
        // the caller.
        try {
            AnalyticsHelper.init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化友盟统计
     */
    public static void initUmeng(final Application context, final String channelId) {
        final String appKey = "YOUR_UMENG_APP_KEY";
        MobclickAgent.b(false);
        // The config is built from the context, key and channel first and is started only after
        // the flags below are set.
        final MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, appKey, channelId);
        MobclickAgent.a(true);
        // Passes true on alpha builds or when DebugConfig has debug mode enabled.
        MobclickAgent.c(StatisticsConfig.isDebuggable());
        MobclickAgent.startWithConfigure(config);
    }

    public static void logEvent(String event, String key, String value) {
        // Wraps the single key/value pair in a one-entry map; e.g. ("APIAlertDialog", "action",
        // "show") sends {action=show}.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        b_2.a(event, EventType.ACTION, params);
    }

    public static void onEvent(String event, String key, String value) {
        // An alias that forwards to logEvent unchanged.
        logEvent(event, key, value);
    }

    public static void logEvent(String event, HashMap<String, String> params) {
        b_2.a(event, EventType.ACTION, params);
    }


    /**
     * 设置是否打开调试日志
     */
    public static void setDebugLogEnabled(boolean enable) {
        StatisticsConfig.setToastLogEnabled(enable);
    }

    /**
     * @return USE with @see {@link #setDebugLogEnabled(boolean)}
     */
    public static boolean isDebugLogEnabled() {
        // False outside alpha or internal builds, whatever setDebugLogEnabled stored.
        return StatisticsConfig.isToastLogEnabled();
    }
}
