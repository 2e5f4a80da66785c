/*
 * One shared instance holds at most one running logcat process. startCatch launches it, writing to
 * a new timestamped file; stopCatch destroys it; isCatching reports whether one is held. All three
 * synchronize on the instance, so start and stop cannot interleave.
 */
package com.renvozo.meipaimv.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Test builds: copies the device log (logcat) into catchlog/&lt;time&gt;.log under the app's data
 * directory, from startCatch until stopCatch.
 */
public final class CatchLogManager {

    private static final CatchLogManager INSTANCE = new CatchLogManager();

    private Process process;

    private CatchLogManager() {
    }

    public static CatchLogManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isCatching() {
        return process != null;
    }

    public synchronized void startCatch() {
        // A second start while catching is ignored, so each session writes one file.
        if (process != null) {
            return;
        }
        File dir = new File(StoragePaths.getAppDataDir(), "catchlog");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, System.currentTimeMillis() + ".log");
        try {
            // If the launch throws, process stays null, isCatching stays false and a later
            // startCatch can retry.
            process = new ProcessBuilder("logcat", "-v", "time", "-f", file.getAbsolutePath()).start();
        } catch (IOException e) {
            Log.w("CatchLogManager", "logcat did not start", e);
        }
    }

    public synchronized void stopCatch() {
        if (process != null) {
            process.destroy();
            // Clearing the field lets the next startCatch open a fresh file.
            process = null;
        }
    }
}
