/*
 * Looks up setStatusBarDarkIcon on Activity once, by reflection at class load, and calls it to
 * switch status bar icons dark or light. Where the lookup fails the method stays null and
 * setDarkStatusBar returns false.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

public class MeizuStatusBarUtils {

    private static Method setDarkIconMethod;

    static {
        try {
            setDarkIconMethod = Activity.class.getMethod("setStatusBarDarkIcon", boolean.class);
        } catch (Exception ignored) {
        }

    }

    public static boolean isMeizu() {
        return Build.MANUFACTURER.equals("Meizu");
    }

    public static boolean setDarkStatusBar(Activity activity, boolean enable) {
        if (setDarkIconMethod != null) {
            try {
                setDarkIconMethod.invoke(activity, enable);
                // True only when the call throws nothing; any failure of invoke falls through to
                // false.
                return true;
            } catch (Exception e) {
            }
        } else {
            return false;
        }
        return false;
    }
}
