/* Stand-in for the web view SDK's script URL check. */
package com.renvozo.webview.mtscript;

public class f {
    /** Whether the URL is an mtcommand:// script. */
    public static boolean b(String url) {
        return url != null && url.regionMatches(true, 0, "mtcommand://", 0, 12);
    }
}
