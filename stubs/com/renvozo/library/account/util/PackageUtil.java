/* Stand-in for the account SDK's check whether another app is installed, over the package manager. */
package com.renvozo.library.account.util;

import android.content.pm.PackageManager;

import com.renvozo.library.application.BaseApplication;

public class PackageUtil {
    public static boolean isAppInstalled(String packageName) {
        try {
            BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
