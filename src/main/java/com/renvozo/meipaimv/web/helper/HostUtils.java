/*
 * Finds the host part of a URL with a regular expression and tests hosts against a fixed loopback
 * list.
 */
package com.renvozo.meipaimv.web.helper;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostUtils {

    private static final String[] localHosts = new String[]{"127.0.0.1", "localhost"};

    public static String extractHost(String url) {
        String result = "";

        if (url == null || url.trim().equals("")) {
            return result;
        }

        Matcher matcher = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+").matcher(url);
        if (matcher.find()) {
            result = matcher.group();
        }

        return result;
    }

    /**
     * Uses an exact, case-sensitive match against the two entries in localHosts. A null host gives
     * false.
     */
    public static boolean isLocalHost(String host) {
        boolean isLocalHost = false;

        if (host == null) {
            return false;
        }

        for (String localHost : localHosts) {
            if (localHost.equals(host)) {
                isLocalHost = true;
                break;
            }
        }

        return isLocalHost;
    }

    public static boolean isEmptyOrNull(String string) {
        return TextUtils.isEmpty(string) || "null".equals(string);
    }
}
