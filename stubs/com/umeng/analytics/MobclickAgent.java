/* Stand-in for the Umeng analytics agent: events and page sessions are written to the log. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debug;

    /** Catching crashes: not done here. */
    public static void b(boolean enabled) {
    }

    /** Encrypted logs: not done here. */
    public static void a(boolean enabled) {
    }

    /** Debug logging. */
    public static void c(boolean enabled) {
        debug = enabled;
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.i(TAG, "start, channel " + config.channelId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, eventId + " " + map);
    }

    /** A page session starts (onResume). */
    public static void a(Context context) {
        if (debug) {
            Log.d(TAG, "resume " + context);
        }
    }

    /** A page session ends (onPause). */
    public static void b(Context context) {
        if (debug) {
            Log.d(TAG, "pause " + context);
        }
    }

    public static class UMAnalyticsConfig {
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.channelId = channelId;
        }
    }
}
