package com.nostra13.universalimageloader.utils;

import android.util.Log;

/**
 * Log of the image loader; debug lines are written only when the configuration asks for them.
 */
public final class L {

    private static final String TAG = "ImageLoader";
    private static volatile boolean writeDebugLogs = false;

    public static void writeDebugLogs(boolean writeDebugLogs) {
        L.writeDebugLogs = writeDebugLogs;
    }

    public static void d(String message) {
        if (writeDebugLogs) {
            Log.d(TAG, message);
        }
    }
}
