/* Stand-in for the web view SDK's host white list (filled by CommonWebView.setExtraHostWhiteList). */
package com.renvozo.webview.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class d {
    public static final List<String> a = new ArrayList<>();

    /** Whether the URL's host is a listed host or one of its sub-domains. */
    public static boolean d(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            for (String allowed : a) {
                if (host.equalsIgnoreCase(allowed) || host.toLowerCase().endsWith("." + allowed.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }
}
