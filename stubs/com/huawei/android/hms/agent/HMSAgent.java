/*
 * Stand-in for the HMS agent. HMS Core is not installed here, so connecting and getting a token
 * answer SERVICE_MISSING.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

public class HMSAgent {
    public static final int SERVICE_MISSING = 1;

    public static void init(Application application) {
    }

    public static void connect(Activity activity, com.huawei.android.hms.agent.common.a.a_2 handler) {
        handler.onConnect(SERVICE_MISSING);
    }

    public static void destroy() {
    }

    /** The push part of the agent. */
    public static class a_2 {
        /** getToken */
        public static void a(com.huawei.android.hms.agent.a.a.a_2 handler) {
            handler.onResult(SERVICE_MISSING, null);
        }

        /** enableReceiveNotifyMsg */
        public static void b(boolean enable) {
        }

        /** enableReceiveNormalMsg */
        public static void a(boolean enable) {
        }
    }
}
