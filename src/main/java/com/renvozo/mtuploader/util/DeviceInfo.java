package com.renvozo.mtuploader.util;

import android.content.Context;
import android.os.Build;

/**
 * App and device facts sent with uploads.
 */
public class DeviceInfo {

    /**
     * @return the app's versionName, "" when it cannot be read
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
