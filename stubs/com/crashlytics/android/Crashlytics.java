/* Stand-in for the Crashlytics crash-report kit: reports go to the log instead of a server. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /** Sets the user the reports belong to. */
    public static void b(String userId) {
        Log.i(TAG, "user " + userId);
    }

    public static void a(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }
}
