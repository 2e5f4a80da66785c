/*
 * Installs MultiDex for the application on the IntentService worker thread. If the application is
 * a MeiPaiApplication, it then calls that application's onMultiDexInstalled hook.
 */
package com.renvozo.meipaimv.service;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.renvozo.meipaimv.MeiPaiApplication;

/**
 * 在子线程中加载MultiDex。
 */
public class MultDexIntentService extends IntentService {

    public MultDexIntentService() {
        super("MultDexIntentService");
    }

    public MultDexIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Application application = getApplication();
        // Runs before the hook below, which is reached only after install returns.
        MultiDex.install(application);
        if(application instanceof MeiPaiApplication){
            MeiPaiApplication meipaiApplication = (MeiPaiApplication) application;
            meipaiApplication.onMultiDexInstalled(meipaiApplication);
        }
        stopSelf();
    }
}
