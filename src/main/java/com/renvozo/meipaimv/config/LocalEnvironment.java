/*
 * Reads and writes two booleans in the localEnvironment preferences file. One is a first-run flag
 * that reads true when nothing is stored. The other is the defaultHKTW value, which
 * ApplicationConfigure's parser sets.
 */
package com.renvozo.meipaimv.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

public class LocalEnvironment {
    public static void setDefaultHkTw(boolean want) {
        SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences("localEnvironment", Context.MODE_PRIVATE);
        // commit() writes synchronously before returning, unlike apply().
        sp.edit().putBoolean("defaultHKTW", want).commit();
    }

    public static boolean isFirstRun() {
        SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences("localEnvironment", Context.MODE_PRIVATE);
        return sp.getBoolean("firstRun", true);
    }
}
