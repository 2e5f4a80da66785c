package com.renvozo.library.optimus.apm.log;

import android.util.Log;

/**
 * Log of the APM uploader; errors are always written, debug lines once enabled.
 */
public class ApmLogger {

    private static final String TAG = "Apm";
    private static volatile boolean debug = false;

    public static void enableDebug() {
        debug = true;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
