/*
 * Stores a single address string in the GeoConfig preferences file; a null address removes the
 * stored entry instead of saving a value.
 */
package com.renvozo.meipaimv.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/*地理位置的缓存*/
public class GeoConfig {
    /*保存地址的位置*/
    public static void saveGeoAddress(String address) {
        final SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences("GeoConfig", Context.MODE_PRIVATE);
        if (address != null) {
            sharedPreferences.edit().putString("address", address).apply();
        } else {
            sharedPreferences.edit().remove("address").apply();
        }
    }
}
