/*
 * Checks URLs by delegating to the webview library, by the host suffix of the parsed URI, by
 * scheme, and through SchemeIntents for the app's custom schemes.
 */
package com.renvozo.meipaimv.web.url;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.webview.utils.d;

public class UrlChecks {
    public static boolean isAllowedUrl(@NonNull String url) {
        return d.d(url);
    }

    public static boolean isMeipaiHost(@Nullable String url) {
        boolean isMeipaiHost = false;

        if (!TextUtils.isEmpty(url)) {
            // The host comes from Uri.parse, so a string with no host, such as a relative path,
            // gives false. Matching is by suffix including the leading dot, so a host equal to the
            // bare domain does not match.
            String host = Uri.parse(url).getHost();
            if (!TextUtils.isEmpty(host) && (host.endsWith(".chi.meipai.com") || host.endsWith(".meipai.com"))) {
                isMeipaiHost = true;
            }
        }

        return isMeipaiHost;
    }

    public static boolean isMeipaiHttpsUrl(String url) {
        // Both the host suffix test and an https scheme are required.
        return isMeipaiHost(url) && URLUtil.isHttpsUrl(url);
    }

    public static boolean isSchemeUrl(String url) {
        return SchemeIntents.isMtyumScheme(url) || SchemeIntents.isMtmvScheme(url);
    }

    public static boolean isMeipaiUrl(String url) {
        return isMeipaiHost(url);
    }
}
