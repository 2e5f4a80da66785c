/* Stand-in for the analytics SDK's event tracker: events are written to the log (no server). */
package com.renvozo.library.analytics;

import android.util.Log;

import java.util.Map;

public class b_2 {
    public static void a(String event, EventType type, Map<String, String> params) {
        Log.d("Analytics", type + " " + event + " " + params);
    }
}
