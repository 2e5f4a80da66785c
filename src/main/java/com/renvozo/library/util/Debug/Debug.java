/*
 * Sends every call through print, which drops lines below the current level, appends a throwable's
 * stack trace to the message, and writes with android.util.Log. The many long and short names are
 * aliases. They differ only in priority and in whether a tag, a message or a throwable is passed.
 * Calls without a tag use "Debug".
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * Log output of the app and its libraries, filtered by one level (see {@link #setDebugLevel}).
 * The short names a/b/c log at debug, info and warning priority.
 */
public class Debug {
    /**
     * Used for calls that pass no tag, and in place of a null tag.
     */
    private static final String TAG = "Debug";

    public enum DebugLevel {
        /**
         * Only two levels exist: VERBOSE lets every line through, and ERROR keeps only error
         * lines.
         */
        VERBOSE(Log.VERBOSE), ERROR(Log.ERROR);

        /**
         * The android.util.Log priority below which print drops a line.
         */
        final int priority;

        DebugLevel(int priority) {
            this.priority = priority;
        }
    }

    /**
     * Defaults to VERBOSE, so every line is written until setDebugLevel raises it.
     */
    private static DebugLevel sLevel = DebugLevel.VERBOSE;

    public static void setDebugLevel(DebugLevel level) {
        sLevel = level;
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        // The test is a strict less-than. With level ERROR (6), a warning (5) returns here, while
        // an error (6) is written.
        if (priority < sLevel.priority) {
            return;
        }
        if (tr != null) {
            // The message and the trace are joined with a newline. With no message, only the trace
            // is written.
            msg = (msg == null ? "" : msg + '\n') + Log.getStackTraceString(tr);
        }
        // A missing message is written as the text "null", and a missing tag is replaced by TAG.
        Log.println(priority, tag == null ? TAG : tag, msg == null ? "null" : msg);
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, Throwable tr) {
        print(Log.DEBUG, tag, null, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void a(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    /**
     * No tag is taken here; the trace goes out under TAG at info priority.
     */
    public static void i(Throwable tr) {
        print(Log.INFO, TAG, null, tr);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String msg) {
        i(TAG, msg);
    }

    public static void logMessage(String msg) {
        i(TAG, msg);
    }

    public static void b(String tag, String msg) {
        i(tag, msg);
    }

    public static void b(String msg) {
        i(TAG, msg);
    }

    public static void b(Throwable tr) {
        i(tr);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, Throwable tr) {
        print(Log.WARN, tag, null, tr);
    }

    public static void w(Throwable tr) {
        w(TAG, tr);
    }

    public static void logWarn(String tag, String msg) {
        w(tag, msg);
    }

    public static void c(String tag, String msg) {
        w(tag, msg);
    }

    public static void c(String tag, Throwable tr) {
        w(tag, tr);
    }

    public static void c(Throwable tr) {
        w(tr);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    /**
     * Unlike the other logError overloads, this one writes a plain message with no trace.
     */
    public static void logError(String msg) {
        e(TAG, msg);
    }

    public static void logError(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void logError(Throwable tr) {
        logError(TAG, tr);
    }

    public static void logThrowable(String tag, Throwable tr) {
        logError(tag, tr);
    }

    public static void logThrowable(Throwable tr) {
        logError(TAG, tr);
    }

    public static void logException(Throwable tr) {
        logError(TAG, tr);
    }

    public static void printException(Throwable tr) {
        logError(TAG, tr);
    }

    public static void printStackTrace(Throwable tr) {
        logError(TAG, tr);
    }
}
