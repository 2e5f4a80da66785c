/*
 * Holds the statistics debug switches. One is a toast-log flag stored in the STATISTICS_CONFIG
 * shared preferences. The other is a debuggable check built from the build environment and the
 * debug-mode setting.
 */
package com.renvozo.meipaimv.statistics;

import com.renvozo.library.util.preferences.SharedPreferencesUtils;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.debug.DebugConfig;

/**
 * 统计SDK类配置
 *
 */
public class StatisticsConfig {
    private final static String SP_FILE_NAME = "STATISTICS_CONFIG";
    private final static String SP_KEY_ENABLE_TOAST_LOG = "SP_KEY_ENABLE_TOAST_LOG";

    /**
     * 设置是否记录统计日志
     */
    public static void setToastLogEnabled(final boolean on) {
        SharedPreferencesUtils.putBoolean(SP_FILE_NAME, SP_KEY_ENABLE_TOAST_LOG, on);
    }

    /**
     * 获取是否记录统计日志
     */
    public static boolean isToastLogEnabled() {
        // The stored flag counts only on alpha or internal builds; other builds return false even
        // after setToastLogEnabled(true).
        return ApplicationConfigure.isAlphaOrInternal()
            && SharedPreferencesUtils.getBoolean(SP_FILE_NAME, SP_KEY_ENABLE_TOAST_LOG, false);
    }


    /**
     * 是否是调试模式
     */
    public static boolean isDebuggable() {
        boolean isAlphaEvn = ApplicationConfigure.isAlphaEnv();
        boolean enableDebugMode = DebugConfig.isDebugModeEnabled();
        // Either condition alone is enough, unlike the AND in isToastLogEnabled.
        return isAlphaEvn || enableDebugMode;
    }
}
