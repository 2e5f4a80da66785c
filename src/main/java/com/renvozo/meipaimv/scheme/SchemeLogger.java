/*
 * Logging wrapper that writes each message under one "SchemeLogger" tag with the caller's type in
 * brackets; the shown callers check isDebugEnabled before logging.
 */
package com.renvozo.meipaimv.scheme;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.ApplicationConfigure;

public final class SchemeLogger {

    public static void log(String type, String msg) {
        Debug.log("SchemeLogger", "[" + type + "] = " + msg);
    }

    public static boolean isDebugEnabled() {
        return ApplicationConfigure.isAlphaOrInternal();
    }

}
