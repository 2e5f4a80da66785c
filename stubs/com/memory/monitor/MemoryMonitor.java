/* Stand-in for the memory-leak monitor: it runs no monitor process and installs nothing. */
package com.memory.monitor;

import android.app.Application;
import android.content.Context;

public class MemoryMonitor {
    public static boolean isInMonitorProcess(Context context) {
        return false;
    }

    public static void install(Application application) {
    }
}
