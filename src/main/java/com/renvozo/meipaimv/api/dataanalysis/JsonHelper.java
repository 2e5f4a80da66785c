/*
 * Null-tolerant helpers for pulling nested JSON objects out of a Gson tree and for copying a
 * user's linked third-party accounts into a UserBean. Deserializers call them from fillBean after
 * the plain Gson pass.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvozo.meipaimv.bean.ExternalPlatformBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.util.GsonUtils;

public class JsonHelper {

    /**
     * jsonObject.get returns null for an absent key and JsonNull for an explicit null.
     * getAsJsonObject throws on JsonNull and on primitives or arrays, and that exception is
     * swallowed. So {"user":"abc"} and {"user":null} both give null.
     */
    public static JsonObject getJsonObject(JsonObject jsonObject, String key) {
        JsonElement je = jsonObject.get(key);
        JsonObject jo = null;
        if (je != null) {
            try {
                jo = je.getAsJsonObject();
            } catch (Exception ignored) {
            }
        }
        return jo;
    }

    /**
     * The four platform keys are checked one by one. A missing or non-object entry skips only its
     * own setter, so the user keeps whatever value it had before. For example, only "weibo"
     * present means only setWeibo is called.
     */
    public static void parseExternalPlatforms(UserBean user, JsonObject jsonObject) {
        Gson gson = GsonUtils.getGson();
        JsonObject external_platforms = getJsonObject(jsonObject, "external_platforms");
        // Nothing is touched when "external_platforms" is absent or not an object.
        if (external_platforms != null) {
            JsonObject facebookJsonObject = getJsonObject(external_platforms, "facebook");
            if (facebookJsonObject != null) {
                // Uses the shared Gson instance directly, so ExternalPlatformBean gets plain
                // reflective mapping with no fillBean step.
                ExternalPlatformBean facebook = gson.fromJson(facebookJsonObject, ExternalPlatformBean.class);
                user.setFacebook(facebook);
            }

            JsonObject weiboJsonObject = getJsonObject(external_platforms, "weibo");
            if (weiboJsonObject != null) {
                ExternalPlatformBean weibo = gson.fromJson(weiboJsonObject, ExternalPlatformBean.class);
                user.setWeibo(weibo);
            }

            JsonObject qqJsonObject = getJsonObject(external_platforms, "qq");
            if (qqJsonObject != null) {
                ExternalPlatformBean qq = gson.fromJson(qqJsonObject, ExternalPlatformBean.class);
                user.setQq(qq);
            }

            JsonObject weixinJsonObject = getJsonObject(external_platforms, "weixin");
            if (weixinJsonObject != null) {
                ExternalPlatformBean weixin = gson.fromJson(weixinJsonObject, ExternalPlatformBean.class);
                user.setWeixin(weixin);
            }
        }
    }

}
