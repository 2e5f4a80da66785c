package com.renvozo.chaos.util;

import android.util.Log;

/**
 * Log of the video cache. Plain lines are written only once enabled; errors always.
 */
public class ChaosLogger {

    private static final String TAG = "Chaos";
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        ChaosLogger.enabled = enabled;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    /**
     * An event of the cache, e.g. type 3 = a cached file dropped, code = why.
     */
    public static void logEvent(int type, int code, String extra) {
        log("event type=" + type + " code=" + code + (extra != null ? " " + extra : ""));
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
