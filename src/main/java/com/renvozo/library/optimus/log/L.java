package com.renvozo.library.optimus.log;

import android.util.Log;

/**
 * Log of the monitoring (optimus) parts. Lines below the level (an android.util.Log priority)
 * are dropped; callers test {@link #getLogLevel()} before building costly lines.
 */
public class L {

    private static volatile int level = Log.VERBOSE;

    public static void setLevel(int level) {
        L.level = level;
    }

    public static int getLogLevel() {
        return level;
    }

    private static void print(int priority, String tag, String msg) {
        if (priority >= level && msg != null) {
            Log.println(priority, tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }
}
