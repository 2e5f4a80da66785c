package com.renvozo.library.util;

/**
 * Text length as the app counts it: an ASCII character counts half, any other character one;
 * a half is rounded up.
 */
public class TextLengthUtils {

    public static long getLength(String text) {
        if (text == null) {
            return 0;
        }
        int half = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            half += (c > 0 && c < 127) ? 1 : 2;
        }
        return (half + 1) / 2;
    }

    public static long getTextLength(String text) {
        return getLength(text);
    }
}
