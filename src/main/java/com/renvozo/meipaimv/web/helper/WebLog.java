/*
 * Sends web-related log lines through Debug, all under the "MPWeb" tag except logDirect. Only
 * logWebView checks isLogEnabled; log and logTagged pass their text through without that check.
 */
package com.renvozo.meipaimv.web.helper;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.debug.DebugConfig;
import com.renvozo.webview.core.CommonWebView;

public class WebLog {
    /**
     * For example, TopBarWebPage.class gives "[TopBarWebPage] ". The trailing space separates the
     * tag from the message.
     */
    private static String classTag(Class clazz) {
        return "[" + clazz.getSimpleName() + "] ";
    }

    public static void logWebView(CommonWebView commonWebView) {
        if (isLogEnabled() && (commonWebView != null)) {
            Debug.c("MPWeb", "isSystemCore:" + commonWebView.isSystemCore() + "; des:" + commonWebView.getWebCoreDes());
        }
    }

    public static void logTagged(Class clazz, String log) {
        Debug.a("MPWeb", classTag(clazz) + log);
    }

    public static void log(String log) {
        Debug.a("MPWeb", log);
    }

    public static boolean isLogEnabled() {
        // Logging is on when debug mode is enabled or the app runs in the alpha environment.
        return DebugConfig.isDebugEnabled() || ApplicationConfigure.isAlphaEnv();
    }

    public static void logDirect(String log) {
        Debug.b(log);
    }
}
