package com.renvozo.meipaimv.api.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.config.ApplicationConfigure;

/**
 * Builds request URLs.
 */
public class UrlBuilder {

    /**
     * Whether url points at the API host, the only one that gets the token and the common params.
     */
    public static boolean isInnerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(ApplicationConfigure.getHost()).getHost());
    }

    /**
     * Appends the params to url as its query, after any query url already has.
     */
    public static String buildGetUrl(String url, RequestParams params) {
        if (params == null || params.size() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params.encodeUrl();
    }
}
