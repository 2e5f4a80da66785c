/*
 * Each call looks up the named table from BaseApplication.getApplication() in private mode and
 * reads or writes one key. Writes use apply, so they take effect in memory at once and reach disk
 * in the background.
 */
package com.renvozo.library.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * Reads and writes values of the app's named SharedPreferences tables.
 */
public class SharedPreferencesUtils {

    public static SharedPreferences getSharedPreferences(String table) {
        // Android hands back the same SharedPreferences instance for a name within a process, so
        // repeated lookups do not reload the file.
        return BaseApplication.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String table, String key, boolean defValue) {
        // Returns defValue when the key is absent.
        return getSharedPreferences(table).getBoolean(key, defValue);
    }

    public static void putBoolean(String table, String key, boolean value) {
        getSharedPreferences(table).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String table, String key, int defValue) {
        return getSharedPreferences(table).getInt(key, defValue);
    }

    public static void putInt(String table, String key, int value) {
        getSharedPreferences(table).edit().putInt(key, value).apply();
    }

    public static long getLong(String table, String key, long defValue) {
        return getSharedPreferences(table).getLong(key, defValue);
    }

    public static void putLong(String table, String key, long value) {
        getSharedPreferences(table).edit().putLong(key, value).apply();
    }

    public static void clearTable(String table) {
        // Removes every key in the table once applied.
        getSharedPreferences(table).edit().clear().apply();
    }
}
