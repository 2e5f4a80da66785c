/* Stand-in for the native crash reporter: no native code runs here, so there is nothing to catch. */
package com.renvozo.nativecrashreport;

import android.content.Context;

public class NativeCrashHandler {
    public static void registerForNativeCrash(Context context) {
    }

    public static void addKeyWordCheck(String[] libs) {
    }
}
