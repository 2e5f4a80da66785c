package com.renvozo.meipaimv.util.debug;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.renvozo.library.application.BaseApplication;

/**
 * Build facts that a Gradle build would put in BuildConfig: the application id, and whether this
 * is a debug (debuggable) build. Debug output and debug-only switches check these.
 */
public final class DebugConfig {

    private static final String APPLICATION_ID = "com.renvozo.meipaimv";

    private static Boolean debuggable;

    private DebugConfig() {
    }

    public static String getApplicationId() {
        return APPLICATION_ID;
    }

    public static String getPackageName() {
        return APPLICATION_ID;
    }

    /**
     * True in a debuggable build. Read once from the application's flags.
     */
    public static boolean isDebug() {
        if (debuggable == null) {
            Application application = BaseApplication.getApplication();
            if (application == null) {
                return false;
            }
            debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable;
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isDebugModeEnabled() {
        return isDebug();
    }
}
