/*
 * Adds a "utm_medium" query parameter naming the share channel, chosen from an integer code.
 */
package com.renvozo.meipaimv.community.share.util;

import android.text.TextUtils;

public class UtmUrlUtils {

    /**
     * 为url附加utm_medium参数
     * @param source 原url
     * @param utmMedium 分享渠道
     * @return 处理后的url
     */
    public static String appendUtmMedium(String source, int utmMedium) {
        String url = source;
        String utmMediumStr = null;
        // Only codes 0, 1, 2, 3 and 6 have a channel. Any other code, such as 4 or 5, returns the
        // URL unchanged.
        switch (utmMedium) {
            case 0:utmMediumStr = "wx_friendfeed";
                break;
            case  1:utmMediumStr = "weixin";
                break;
            case 2:utmMediumStr = "qqzone";
                break;
            case 3:utmMediumStr ="weibo";
                break;
            case 6:utmMediumStr = "qq";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(utmMediumStr)) {
            if (source.contains("?")) {
                url = url + "&utm_medium=" + utmMediumStr;
            } else {
                url = url + "?utm_medium=" + utmMediumStr;
            }
        }
        return url;
    }
}
