/*
 * Turns image URLs into thumbnail URLs by adding a size suffix, 60, 90 or 120, to a base marker
 * chosen once when the class loads. Empty input and the literal "null" give null.
 */
package com.renvozo.meipaimv.util;

import android.text.TextUtils;

import com.renvozo.meipaimv.config.ApplicationConfigure;

public class ThumbUtils {

    /**
     * Fixed once per process, depending on whether the app points at the pre host.
     */
    private static final String thumbParam = ApplicationConfigure.isPreHost() ? "!thumb" : "!thumbwp";
    private static final String thumb60Param = thumbParam + "60";
    private static final String thumb90Param = thumbParam + "90";
    private static final String thumb120Param = thumbParam + "120";
    private static final String thumb300Param = thumbParam + "300";

    public static String addThumb60(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            url = null;
        } else {
            // The URL is trimmed to its image suffix only when ImageUrlUtils reports that it has
            // none.
            if (ImageUrlUtils.hasNoImageSuffix(url)) {
                url = ImageUrlUtils.trimToImageSuffix(url);
            }
            // Any existing thumb marker, even one for a different size, leaves the URL as it is.
            // For example, on a non-pre host "a.jpg" becomes "a.jpg!thumbwp60".
            if (!url.contains(thumbParam)) {
                url = url + thumb60Param;
            }
        }
        return url;
    }

    public static String addThumb90(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            url = null;
        } else {
            if (ImageUrlUtils.hasNoImageSuffix(url)) {
                url = ImageUrlUtils.trimToImageSuffix(url);
            }
            if (!url.contains(thumbParam)) {
                url = url + thumb90Param;
            }
        }
        return url;
    }

    public static String addThumb120(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            url = null;
        } else {
            if (ImageUrlUtils.hasNoImageSuffix(url)) {
                url = ImageUrlUtils.trimToImageSuffix(url);
            }
            if (!url.contains(thumbParam)) {
                url = url + thumb120Param;
            }
        }
        return url;
    }

}
