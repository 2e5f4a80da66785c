/*
 * Writes every message under one fixed logcat tag, with the caller's tag put in front of the
 * message text.
 */
package com.renvozo.mtuploader.util;

import android.util.Log;

public class MtLog {

    private static final String TAG = "MtUploader";

    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
