/*
 * Treats null, an empty string and the literal text "null" all as empty.
 */
package com.renvozo.meipaimv.web.helper;

import android.text.TextUtils;

public class EmptyStrings {
    public static boolean isEmptyOrNull(String string) {
        return TextUtils.isEmpty(string) || "null".equals(string);
    }
}
