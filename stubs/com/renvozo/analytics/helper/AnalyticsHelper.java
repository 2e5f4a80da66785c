/* Stand-in for the analytics SDK's session helper: session start and end are written to the log. */
package com.renvozo.analytics.helper;

import android.app.Application;
import android.util.Log;

public class AnalyticsHelper {
    public static void init(Application application) {
        Log.d("AnalyticsHelper", "session start");
    }

    public static void release(Application application) {
        Log.d("AnalyticsHelper", "session end");
    }
}
