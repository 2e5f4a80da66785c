/*
 * Static helpers for parsing URLs with Android's Uri, converting a JSON object or string to a
 * string map, and computing integer percentages. Bad or empty input yields an empty string, null
 * or 0 instead of an exception.
 */
package com.renvozo.chaos.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtils {

    public static int calcPercent(long current, long total) {
        // Truncates toward zero and returns 0 when total is not positive; e.g. 1 of 3 gives 33, 5
        // of 0 gives 0.
        return total <= 0 ? 0 : (int) ((float) current / total * 100);
    }

    /**
     * 去除URL中的"?"以及"?"后的所有字符
     */
    public static String stripQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Removes everything from the first "?" to the end; "." does not match line breaks, so a
        // multi-line value keeps its later lines.
        return url.replaceAll("\\?.*", "");
    }

    /**
     * json -> map
     */
    public static HashMap<String, String> jsonToMap(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        HashMap<String, String> map = new HashMap<String, String>();

        // A key whose getString call throws is logged and left out, so the map can have fewer
        // entries than the object.
        for (Iterator<?> iter = obj.keys(); iter.hasNext(); ) {
            String key = String.valueOf(iter.next());
            try {
                String value = obj.getString(key);
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * string -> json -> map
     */
    public static HashMap<String, String> parseJsonToMap(String data) {
        try {
            // Null, empty or malformed input returns null rather than an empty map.
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObj = new JSONObject(data);
                return jsonToMap(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获得 url 中的路径信息
     */
    public static String getUrlPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path != null && path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * 获得 url 中的域名
     */
    public static String getUrlHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        // Null when the URL has no host part, such as a relative path.
        return uri.getHost();
    }
}
