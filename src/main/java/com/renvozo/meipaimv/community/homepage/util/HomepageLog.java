/*
 * Writes homepage debug lines through Debug under one shared tag, prefixing each message with a
 * bracketed flag; for example, flag "load" and message "done" give "[load] done".
 */
package com.renvozo.meipaimv.community.homepage.util;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.ApplicationConfigure;

/**
 * 用户主页日志打印
 */
public class HomepageLog {

    /*用户主页日志使用的TAG*/
    private static final String TAG = "MPHomePage";

    public static void log(String flag, String msg) {
        Debug.debug(TAG, HomepageLog.buildLogMessage(flag, msg));
    }

    /**
     * Reports whether the app runs in the alpha environment.
     */
    public static boolean isDebugEnabled() {
        return ApplicationConfigure.isAlphaEnv();
    }

    private static String buildLogMessage(String flag, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(flag).append("] ");
        sb.append(msg);
        return sb.toString();
    }
}
