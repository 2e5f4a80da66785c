/*
 * Persists the related recommendation list as a JSON string through CookieUtils under the key
 * "media_recommend_list", and reads it back into beans. saveCache writes the whole list as one
 * JSON array, which is the only shape loadCache accepts.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.recommend;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvozo.meipaimv.bean.MediaRecommendBean;
import com.renvozo.meipaimv.util.GsonUtils;
import com.renvozo.meipaimv.util.cookie.CookieUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相关推荐缓存
 */
class RecommendCache {

    /**
     * Returns null when nothing is stored, the value is not a String, or it does not parse as a
     * JSON array. Elements that convert to null are dropped, so a stored array can give an empty
     * list. Any exception clears the stored value and returns null.
     */
    static List<MediaRecommendBean> loadCache() {
        List<MediaRecommendBean> result = null;
        Serializable obj = CookieUtils.readCookie("media_recommend_list");
        if (obj != null) {
            try {
                if (obj instanceof String) {
                    String cache = (String) obj;
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(cache);
                    if (jsonElement.isJsonArray()) {
                        result = new ArrayList<>();
                        JsonArray jsonArray = jsonElement.getAsJsonArray();
                        for (JsonElement json : jsonArray) {
                            MediaRecommendBean bean = GsonUtils.getGson().fromJson(json, MediaRecommendBean.class);
                            if (bean != null) {
                                result.add(bean);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                result = null;
                CookieUtils.writeCookie(null, "media_recommend_list");
            }
        }
        return result;
    }

    static void saveCache(@NonNull List<MediaRecommendBean> list) {
        CookieUtils.writeCookie(GsonUtils.getGson().toJson(list), "media_recommend_list");
    }

}
