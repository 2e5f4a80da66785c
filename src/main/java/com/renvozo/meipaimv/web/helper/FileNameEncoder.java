package com.renvozo.meipaimv.web.helper;

import java.security.MessageDigest;

/**
 * Turns a URL or key into a safe file name: the MD5 of its UTF-8 bytes in lower-case hex. The same
 * input always gives the same name.
 */
public class FileNameEncoder {

    public String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present; keep a usable name anyway.
            return String.valueOf(text.hashCode());
        }
    }
}
