/*
 * Static readers for the query parameters of a scheme URI. The numeric readers return the caller's
 * default when a parameter is missing, empty or unparsable, so no parse exception reaches the
 * caller.
 */
package com.renvozo.meipaimv.scheme;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public final class SchemeUriParams {


    /**
     * -1 marks a missing or non-numeric id; for example, "?id=42" gives 42 and "?id=abc" gives -1.
     */
    public static long getId(@NonNull final Uri schemeUri) {
        return getLongParam(schemeUri, "id", -1);
    }

    /**
     * The default is declared int and widened to long, so a default outside int range cannot be
     * passed.
     */
    public static long getLongParam(@NonNull final Uri schemeUri, final String key, final int defaultValue) {
        long param = defaultValue;
        final String paramStr = schemeUri.getQueryParameter(key);
        if (!TextUtils.isEmpty(paramStr)) {
            try {
                param = Long.valueOf(paramStr);
            } catch (final Exception e) {
            }

        }
        return param;
    }

    @Nullable
    public static String getQueryParam(@NonNull final Uri schemeUri, final String key) {
        return schemeUri.getQueryParameter(key);
    }

    public static int getIntParam(@NonNull final Uri schemeUri, final String key, final int defaultValue) {
        int param = defaultValue;
        final String paramStr = schemeUri.getQueryParameter(key);
        if (!TextUtils.isEmpty(paramStr)) {
            try {
                // Values beyond int range also fail Integer.valueOf and give the default;
                // "show_comment=1" yields 1, while "show_comment=9999999999" yields the default.
                param = Integer.valueOf(paramStr);
            } catch (final Exception e) {
            }

        }
        return param;
    }

    @Nullable
    public static String getSt(@NonNull final Uri schemeUri) {
        return schemeUri.getQueryParameter("st");
    }

    @Nullable
    public static String getTrunkParams(@NonNull final Uri schemeUri) {
        return schemeUri.getQueryParameter("trunk_params");
    }

    /**
     * 获取show_comment查询参数，没有参数或解析失败时为0
     */
    public static int getShowComment(@NonNull final Uri schemeUri) {
        return getIntParam(schemeUri, "show_comment", 0);
    }

    @Nullable
    public static String getType(@NonNull final Uri schemeUri) {
        return schemeUri.getQueryParameter("type");
    }
}
