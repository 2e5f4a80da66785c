/*
 * Builds crash log directory paths under the app data directory and a unique heap dump file name;
 * the methods only compose strings and create nothing on disk.
 */
package com.renvozo.meipaimv.util.monitor.report;

import com.renvozo.library.util.file.FileUtils;
import com.renvozo.meipaimv.util.StoragePaths;

import java.io.File;

public class CrashLogPaths {

    public static String getCrashDir() {
        return StoragePaths.getAppDataDir() + File.separator + "crashlog";
    }

    /**
     * True only when FileUtils.getFile returns a non-null File that exists.
     */
    public static boolean isValidFile(String path) {
        File file = FileUtils.getFile(path);
        return file != null && file.exists();
    }

    public static String getHprofDir() {
        return getCrashDir() + File.separator + "hprof";
    }

    public static String getErrorLogPath() {
        return getCrashDir() + File.separator + "error.txt";
    }

    public static String createHprofPath() {
        // The millisecond timestamp makes each name distinct, giving <app data
        // dir>/crashlog/hprof/oom_<millis>.hprof.
        String dumpFileName = "oom_" + System.currentTimeMillis() + ".hprof";
        return getHprofDir() + File.separator + dumpFileName;
    }
}
