package com.renvozo.meipaimv.community.feedline.media;

import java.util.Map;

/**
 * Turns request headers into the one string a player takes with its data source:
 * "Name: value" lines, each ended by CRLF.
 */
public class HeaderEncoder {
    public static String encode(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
            }
        }
        return builder.length() > 0 ? builder.toString() : null;
    }
}
