/*
 * Keeps one shared Apm instance built from the application. getApm builds it on first use, initApm
 * replaces it on every call, and debug logging is enabled only when the APM debug configuration
 * flag is set.
 */
package com.renvozo.meipaimv.util.monitor;

import android.app.Application;

import com.renvozo.library.optimus.apm.Apm;
import com.renvozo.library.optimus.apm.log.ApmLogger;
import com.renvozo.meipaimv.config.ApplicationConfigure;

public class ApmManager {

    private static Apm apmInstance;

    public static void initApm(Application application) {
        apmInstance = new Apm.Builder(application).build();
        if (ApplicationConfigure.isApmDebug()) {
            ApmLogger.enableDebug();
            apmInstance.setDebug(true);
        }
    }

    public static Apm getApm(Application application) {
        if (apmInstance == null) {
            initApm(application);
        }
        return apmInstance;
    }

}
