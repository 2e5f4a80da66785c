/*
 * Tells whether the device runs Honeycomb (API 11) or newer.
 */
package com.nostra13.universalimageloader.utils;

import android.os.Build;

public class VersionUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
