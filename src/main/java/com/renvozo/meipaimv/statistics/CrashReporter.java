/*
 * Thin static wrappers over Crashlytics. initCrashReporter registers it with Fabric, and the other
 * methods pass the login user id, a message or a throwable to Crashlytics calls.
 */
package com.renvozo.meipaimv.statistics;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.renvozo.meipaimv.account.AccountHelper;

import io.fabric.sdk.android.Fabric;

/**
 * 错误信息收集类
 */
public class CrashReporter {


    public static void setCrashUser() {
        long userId = AccountHelper.getLoginUserId();
        // Only positive ids are passed on; 0 and negative ids are skipped.
        if (userId > 0) {
            Crashlytics.b(String.valueOf(userId));
        }

    }

    public static void initCrashReporter(Application application) {
        Fabric.with(application, new Crashlytics());
    }


    public static void logMessage(String msg) {
        Crashlytics.a(msg);
    }

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
