/*
 * Measures and cuts text with emoji in mind. Printable ASCII characters count half a unit of
 * width, and a cut never ends on a leading surrogate half of an emoji.
 */
package com.renvozo.meipaimv.util;

public class EmojiUtils {
    private static String emojiTag = "emoji";

    public static long getTextWidth(CharSequence text, double maxWidth) {
        int length = text.length();
        double tempWidth = 0.0;
        // Each ASCII character in codes 1 to 126 adds 0.5 to the width and also raises the limit
        // by 0.5, so the scan runs further. For "abc" with maxWidth 2, the limit grows to 3.5 and
        // the width reaches 1.5, which truncates to 1. Other characters add nothing.
        for (int i = 0; (i < maxWidth) && i < length; i++) {
            char charAt = text.charAt(i);
            if (charAt > 0 && charAt < 127) {
                tempWidth += 0.5;
                maxWidth += 0.5;
            }
        }

        return (long) tempWidth;
    }

    /**
     * Null or empty input, or a cut of 0 or less on longer text, gives "". Text no longer than the
     * cut is returned unchanged.
     */
    public static String truncateSafely(String originString, int cutWordsNumber) {
        String resultString;
        if (originString != null && originString.length() > 0) { // 如果文本不为空

            if (originString.length() > cutWordsNumber) {
                if (cutWordsNumber <= 0) {
                    resultString = "";
                } else {
                    StringBuilder stringBuilder = new StringBuilder("");
                    if (cutWordsNumber >= originString.length()) {
                        cutWordsNumber = originString.length();
                    }
                    stringBuilder.append(originString.substring(0, cutWordsNumber));
                    // For example, "ab😀" has four chars, so a cut of 3 leaves "ab" plus a lone
                    // high surrogate, which is dropped to give "ab".
                    if (isSurrogateAt(stringBuilder.toString(), cutWordsNumber - 1)) {
                        stringBuilder.deleteCharAt(cutWordsNumber - 1);
                    }
                    resultString = stringBuilder.toString();
                }
            } else {
                resultString = originString;
            }

        } else {
            resultString = "";
        }

        return resultString;
    }

    public static boolean isSurrogateAt(String s, int it) {
        char c = s.charAt(it);
        // Only these two high-surrogate values match, and String.charAt throws if it is out of
        // range.
        return c == '\ud83d' || c == '\ud83c';
    }
}
