/*
 * Stores a media item's comment list as a JSON string through CookieUtils, under a key built from
 * the media id, and rebuilds the list on load. saveCachedComments serializes the whole list with
 * the shared Gson instance. loadCachedComments parses it back one element at a time. Both go
 * through cacheKey, so a load for a media id finds what the last save for that id wrote.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.data;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.util.GsonUtils;
import com.renvozo.meipaimv.util.cookie.CookieUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CommentCache {
    /**
     * Returns null when nothing is stored, when the stored value is not a String, or when the JSON
     * is not an array. An array yields a list, possibly empty, and elements that map to null are
     * dropped. Any parse or mapping exception erases the entry by writing null under the same key,
     * so a corrupt entry is not read again.
     */
    static List<CommentData> loadCachedComments(long mediaId) {
        List<CommentData> commentDataList;
        Serializable comment = CookieUtils.readCookie(cacheKey(mediaId));
        if (comment != null) {
            try {
                if (comment instanceof String) {
                    String json = (String) comment;
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(json);
                    if (jsonElement.isJsonArray()) {
                        commentDataList = new ArrayList<>();
                        JsonArray commentArray = jsonElement.getAsJsonArray();
                        for (JsonElement element : commentArray) {
                            CommentData commentData = GsonUtils.getGson().fromJson(element, CommentData.class);
                            if (commentData != null) {
                                commentDataList.add(commentData);
                            }
                        }
                        return commentDataList;
                    }
                }
            } catch (Exception e) {
                //清除缓存
                CookieUtils.writeCookie((Serializable) null, cacheKey(mediaId));
            }
        }
        return null;
    }

    static void saveCachedComments(long mediaId, @NonNull List<CommentData> commentDataList) {
        String json = GsonUtils.getGson().toJson(commentDataList);
        CookieUtils.writeCookie((Serializable) json, cacheKey(mediaId));
    }

    /**
     * The key is comment_list_ followed by the id, so media 42 gives comment_list_42.
     */
    private static String cacheKey(long mediaId) {
        return String.format(Locale.getDefault(), "comment_list_%d", mediaId);
    }
}
