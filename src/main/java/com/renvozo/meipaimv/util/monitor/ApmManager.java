package com.renvozo.meipaimv.util.monitor;

import android.app.Application;

import com.renvozo.library.optimus.apm.a.b;
import com.renvozo.library.optimus.apm.a_2;
import com.renvozo.meipaimv.config.ApplicationConfigure;

public class ApmManager {

    private static a_2 apmInstance;

    /**
     * Replaces any existing instance. The debug setup runs only when isApmDebug is true.
     */
    public static void initApm(Application application) {
        apmInstance = new a_2.b(application).a();
        if (ApplicationConfigure.isApmDebug()) {
            b.a();
            apmInstance.a().a(true);
        }
    }

    /**
     * Builds the instance on first use. After that the application argument is ignored.
     */
    public static a_2 getApm(Application application) {
        if (apmInstance == null) {
            initApm(application);
        }
        return apmInstance;
    }

}
