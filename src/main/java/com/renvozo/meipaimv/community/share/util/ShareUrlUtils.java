/*
 * Adds a "swxid" query parameter to a share link. Its value is the current time in seconds
 * followed by the logged-in user's id.
 */
package com.renvozo.meipaimv.community.share.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccountHelper;

/**
 * 分享链接生成工具
 */

public class ShareUrlUtils {

    /**
     * 在分享连接后面追加swxid
     * @param source 处理前的分享链接
     * @return 处理后的分享链接
     */
    public static String appendSwxid(@NonNull String source){
        // TextUtils.isEmpty is also true for null, so a null or empty source is returned
        // unchanged.
        if (TextUtils.isEmpty(source)){
            return source;
        }
        String parameterStr;
        // If the link already has a query, the parameter is joined with "&"; otherwise it starts a
        // query with "?".
        if (source.contains("?")){
            parameterStr = "&swxid=" + buildSwxid();
        }else {
            parameterStr = "?swxid=" + buildSwxid();
        }

        return source + parameterStr;
    }

    private static String buildSwxid(){
        // 秒级时间戳 + 登录用户id
        long timestamp = System.currentTimeMillis() / 1000L;
        long loginUserId = AccountHelper.getLoginUserId();
        // The two values are joined as strings, not added. For example, a timestamp of 1000 and
        // user id 42 give "100042".
        return String.valueOf(timestamp) + String.valueOf(loginUserId);
    }

}
