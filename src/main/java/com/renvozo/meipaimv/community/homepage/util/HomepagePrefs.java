/*
 * Gives access to the homepage's own SharedPreferences file, named "homepage_config", opened
 * through SharedPreferencesUtils.
 */
package com.renvozo.meipaimv.community.homepage.util;

import android.content.SharedPreferences;

import com.renvozo.library.util.preferences.SharedPreferencesUtils;

/**
 * 用户主页配置存储
 */
public class HomepagePrefs {

    /*用户主页：配置存储文件名*/
    private static final String CACHE_NAME = "homepage_config";

    public static SharedPreferences getPrefs() {
        return SharedPreferencesUtils.getSharedPreferences(CACHE_NAME);
    }
}
