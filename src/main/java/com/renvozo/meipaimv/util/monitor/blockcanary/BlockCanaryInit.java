package com.renvozo.meipaimv.util.monitor.blockcanary;

import android.app.Application;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.SettingConfig;

public class BlockCanaryInit {

    public static final String TAG = BlockCanaryInit.class.getSimpleName();

    /**
     * Starts the library only when SettingConfig.isBlockCanary is true. The outcome is logged
     * under TAG either way.
     */
    public static void initBlockCanary(Application application) {
        if (SettingConfig.isBlockCanary()) {
            com.a.a.a.a_2.a(application, new AppBlockCanaryContext(application)).b();
            Debug.a(TAG, "BlockCanary is open");
        } else {
            Debug.a(TAG, "BlockCanary is closed");
        }

    }

}
