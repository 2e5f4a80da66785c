/*
 * Toggles dark status-bar text on MIUI windows through reflection. A static block looks up the
 * MIUI flag field and Window.setExtraFlags once, and setStatusBarDarkMode uses them only when
 * every lookup succeeded.
 */
package com.renvozo.meipaimv.util;

import android.os.Build;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XiaomiStatusBarUtils {

    private static Field extraFlagStatusBarDarkMode;
    private static Method setExtraFlagsMethod;
    private static Class miuiWindowManagerClass;


    static {
        // Any lookup failure is swallowed, so on other systems the fields stay null and
        // setStatusBarDarkMode returns false.
        try {
            miuiWindowManagerClass =Class.forName("android.view.MiuiWindowManager$LayoutParams");
            extraFlagStatusBarDarkMode = miuiWindowManagerClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            extraFlagStatusBarDarkMode.setAccessible(true);
            setExtraFlagsMethod = Window.class.getMethod("setExtraFlags",int.class, int.class);
        } catch (Exception e) {
        }
    }

    /**
     * 是否是小米手机
     */
    public static boolean isXiaomi() {
        // An exact, case-sensitive match on the manufacturer string.
        return Build.MANUFACTURER.equals("Xiaomi");
    }

    /**
     * 设置小米手机的状态栏字体是否暗色
     */
    public static boolean setStatusBarDarkMode(Window window, boolean dark) {
        if (extraFlagStatusBarDarkMode == null || setExtraFlagsMethod == null
                || miuiWindowManagerClass == null || window == null) {
            return false;
        }

        try {
            // Reads a static field, so the object argument to getInt is ignored.
            int darkModeFlag = extraFlagStatusBarDarkMode.getInt(miuiWindowManagerClass);
            // The second argument is the mask, so only the dark-mode bit changes: it is set to the
            // flag for dark and cleared with 0 otherwise. The method returns true only when the
            // invoke throws nothing.
            setExtraFlagsMethod.invoke(window, dark ? darkModeFlag : 0 ,darkModeFlag);
            return true;
        } catch (Exception e) {
        }

        return false;
    }
}
