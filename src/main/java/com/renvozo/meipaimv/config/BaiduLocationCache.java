/*
 * Keeps one latitude and longitude pair as decimal strings in a private preferences file.
 * getBaiduLocation returns the pair only when both values are present and pass
 * LocationHelper.isValidCoordinate. The class can also clear that file, or a separate location_en
 * file, on request.
 */
package com.renvozo.meipaimv.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.meipaimv.util.location.LocationHelper;

/*保存百度位置信息*/
public abstract class BaiduLocationCache {

    /*
     * 清除百度位置信息
     *
     */
    public static void clearBaiduLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences("baidu",
                Context.MODE_PRIVATE);
        // clear() removes every key in this file; apply() updates memory at once and writes to
        // disk in the background.
        sp.edit().clear().apply();
    }

    /*
     * 保存百度位置信息
     *
     */
    public static void saveBaiduLocation(Context context, double latitude,
                                         double longitude) {
        SharedPreferences sp = context.getSharedPreferences("baidu",
                Context.MODE_PRIVATE);
        // String.valueOf gives the full double text, which Double.parseDouble in getBaiduLocation
        // reads back to the same value.
        sp.edit().putString("latitude", String.valueOf(latitude))
                .putString("longitude", String.valueOf(longitude)).apply();
    }


    /**
     * Returns {latitude, longitude}, or null when either value is missing, empty, or rejected by
     * the coordinate check.
     */
    public static double[] getBaiduLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences("baidu",
                Context.MODE_PRIVATE);
        final String latitudeString = sp.getString("latitude", null);
        final String longitudeString = sp.getString("longitude", null);
        double[] d = null;
        if (!TextUtils.isEmpty(latitudeString) && !TextUtils.isEmpty(longitudeString)) {
            d = new double[2];
            d[0] = Double.parseDouble(latitudeString);
            d[1] = Double.parseDouble(longitudeString);
            if (!LocationHelper.isValidCoordinate(d[0], d[1])) {
                //确保位置信息为合法数据
                d = null;
            }
        }
        return d;
    }


    /**
     * 清除 location_en 存储信息
     */
    public static void clearLocationEn(Context context) {
        SharedPreferences sp = context.getSharedPreferences("location_en",
                Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }

}
