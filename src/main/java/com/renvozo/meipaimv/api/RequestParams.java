/*
 * Builds request parameters as ordered key/value pairs, with the first value put for a key
 * winning. It also holds separate file and header maps. encodeUrl, toJson and toMap turn the pairs
 * into a query string, a JSON object of string values or a HashMap.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数封装
 */
public class RequestParams {

    /**
     * keys and values are parallel lists in which index i pairs them; each put and remove changes
     * both so their lengths stay equal.
     */
    private ArrayList<String> keys = new ArrayList<>();
    private ArrayList<String> values = new ArrayList<>();
    private HashMap<String, File> files = new HashMap<>();
    private HashMap<String, String> headers = new HashMap<>();

    private boolean containsKey(String key) {
        return this.keys.contains(key);
    }

    /**
     * A linear search; it returns -1 when the key is absent.
     */
    private int indexOfKey(String key) {
        int index = -1;
        if (this.keys.contains(key)) {
            index = keys.indexOf(key);
        }
        return index;
    }

    /**
     * 通过索引得到key的值
     *
     * @param index key的索引
     * @return key的值
     */
    public String getKey(int index) {
        // Out-of-range indexes return an empty string rather than null.
        String key = "";

        if (index >= 0 && index < keys.size()) {
            key = keys.get(index);
        }
        return key;
    }

    /**
     * 返回一个包含参数的Map
     *
     * @return Map<String, String> 参数的Map
     */
    public HashMap<String, String> toMap() {
        // A HashMap does not keep insertion order, so order-sensitive callers should use encodeUrl
        // or the index getters.
        HashMap<String, String> map = new HashMap<>(keys.size());
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            map.put(keys.get(i), values.get(i));
        }
        return map;
    }

    /**
     * 删除参数
     */
    public void remove(String key) {
        // Removes only the first match, which is the only one, because puts reject duplicate keys.
        int index = keys.indexOf(key);
        if (index >= 0) {
            keys.remove(index);
            values.remove(index);
        }
    }

    /**
     * Numeric puts do not reject an empty or null key, unlike put(String, String). A duplicate key
     * is ignored: put("uid", 1) then put("uid", 2) keeps "1".
     */
    public void put(String key, double value) {
        if (!containsKey(key)) {
            keys.add(key);
            values.add(String.valueOf(value));
        }
    }

    public void put(String key, float value) {
        if (!containsKey(key)) {
            keys.add(key);
            values.add(String.valueOf(value));
        }
    }

    public void put(String key, int value) {
        if (!containsKey(key)) {
            keys.add(key);
            values.add(String.valueOf(value));
        }
    }

    public void put(String key, long value) {
        if (!containsKey(key)) {
            keys.add(key);
            values.add(String.valueOf(value));
        }
    }

    /**
     * A null value or empty key is dropped without notice.
     */
    public void put(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null
                && !containsKey(key)) {
            this.keys.add(key);
            this.values.add(value);
        }
    }

    /**
     * 转换成String
     */
    public String encodeUrl() {
        // Uses the one-argument URLEncoder.encode, which uses the platform default charset; for
        // example pairs a="x y" and b="1" give "a=x+y&b=1".
        StringBuilder paramString = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < this.size(); i++) {
            if (first) {
                first = false;
            } else {
                paramString.append("&");
            }
            String key = this.getKey(i);
            if (this.getValue(key) == null) {
                Log.e("encodeUrl", "key:" + key + " 's value is null");
            } else {
                paramString.append(URLEncoder.encode(this.getKey(i)) + "=" + URLEncoder.encode(this.getValue(i)));
            }
        }
        return paramString.toString();
    }

    /**
     * 得到指定索引的值
     *
     * @return 值
     */
    public String getValue(int index) {
        if (index >= 0 && index < keys.size()) {
            return values.get(index);
        } else {
            return null;
        }
    }

    public String getValue(String key) {
        int index = indexOfKey(key);
        if (index >= 0 && index < keys.size()) {
            return values.get(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list; adding or removing through it breaks the pairing with keys.
     */
    public ArrayList<String> getValues() {
        return values;
    }

    /**
     * 返回键值对的个数
     *
     * @return 键值对个数
     */
    public int size() {
        return keys.size();
    }

    /**
     * 返回json
     */
    public String toJson() {
        // Every value goes in as a JSON string, so put("n", 5) produces {"n":"5"}.
        JSONObject jw = new JSONObject();
        int len = keys.size();
        int vlen = values.size();
        int i = 0;
        while (i < len && i < vlen) {
            String key = keys.get(i);
            String value = values.get(i);
            try {
                jw.put(key, value);
            } catch (JSONException e) {
                Debug.logException(e);
            }
            i++;
        }
        return jw.toString();
    }

    /**
     * Both getters return the live maps; callers add files and headers by mutating them directly.
     */
    public HashMap<String, File> getFiles() {
        return files;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
