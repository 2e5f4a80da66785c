/*
 * Stand-in for the account SDK's sign-in store: the last sign-in response (tokens and uid), its
 * "user" object and that user's phone, kept in the app's preferences.
 */
package com.renvozo.library.account.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.application.BaseApplication;

import org.json.JSONObject;

public class m {
    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences("account_sdk", Context.MODE_PRIVATE);
    }

    /** The saved sign-in, null when signed out. */
    public static AccountSdkLoginConnectBean b(String clientId) {
        String json = prefs().getString("login", null);
        return json == null ? null : JsonUtil.fromJson(json, AccountSdkLoginConnectBean.class);
    }

    /** Saves a sign-in response. */
    public static void save(String loginJson) {
        SharedPreferences.Editor editor = prefs().edit().putString("login", loginJson);
        JSONObject user = null;
        try {
            user = new JSONObject(loginJson).optJSONObject("user");
        } catch (Exception ignored) {
        }
        if (user != null) {
            editor.putString("user", user.toString());
            if (user.optString("phone").length() > 0) {
                editor.putString("last_phone", user.optString("phone"));
            }
        }
        editor.apply();
    }

    /** Signs out; the last phone is kept for the next sign-in. */
    public static void clear() {
        prefs().edit().remove("login").remove("user").apply();
    }

    /** The signed-in user as JSON ("{}" when unknown). */
    public static String getUser() {
        return prefs().getString("user", "{}");
    }

    public static String getLastPhone() {
        return prefs().getString("last_phone", "");
    }
}
