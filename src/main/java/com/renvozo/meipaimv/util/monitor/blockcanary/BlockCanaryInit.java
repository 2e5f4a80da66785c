/*
 * Installs and starts BlockCanary main-thread block monitoring for the application only when the
 * block-canary setting is on, and logs which way the switch went.
 */
package com.renvozo.meipaimv.util.monitor.blockcanary;

import android.app.Application;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.SettingConfig;

public class BlockCanaryInit {

    public static final String TAG = BlockCanaryInit.class.getSimpleName();

    public static void initBlockCanary(Application application) {
        if (SettingConfig.isBlockCanary()) {
            com.github.moduth.blockcanary.BlockCanary.install(application, new AppBlockCanaryContext(application)).start();
            Debug.a(TAG, "BlockCanary is open");
        } else {
            Debug.a(TAG, "BlockCanary is closed");
        }

    }

}
