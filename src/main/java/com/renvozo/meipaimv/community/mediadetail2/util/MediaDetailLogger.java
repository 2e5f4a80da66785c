/*
 * Writes debug and info logs under one fixed tag. Each message is formatted as "[prefix][thread]
 * text", where the thread label is "main" when called on the main looper's thread and "worker"
 * otherwise.
 */
package com.renvozo.meipaimv.community.mediadetail2.util;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Locale;

public class MediaDetailLogger {
    private static final String TAG = "MediaDetail";

    private static String getThreadName() {
        return isOnMainThread() ? "main" : "worker";
    }

    public static void debug(@NonNull String prefix, @NonNull String write) {
        Log.d(TAG, formatMessage(prefix, write));
    }

    public static void info(@NonNull String prefix, @NonNull String write) {
        Log.i(TAG, formatMessage(prefix, write));
    }

    private static boolean isOnMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    private static String formatMessage(@NonNull String prefix, @NonNull String write) {
        // The thread label is computed at call time, so it always reflects the caller's thread.
        // Formatting uses the default locale.
        return String.format(Locale.getDefault(), "[%s][%s] %s", prefix, getThreadName(), write);
    }
}
