/*
 * Cuts a URL at its first question mark, so "page?id=7" becomes "page".
 */
package com.renvozo.meipaimv.web.helper;

public class UrlUtils {
    private static final String[] localHosts = new String[]{"127.0.0.1", "localhost"};

    public static String stripQuery(String url) {
        String[] split = url.split("\\?");
        return split[0];
    }

}
