/* Stand-in for the web view SDK's user agent helper. */
package com.renvozo.webview.utils;

import android.content.Context;

public class f {
    /** The system's HTTP user agent with the app's part appended. */
    public static String a(Context context, String extra) {
        String agent = System.getProperty("http.agent", "Android");
        return extra == null || extra.length() == 0 ? agent : agent + " " + extra;
    }
}
