/* Stand-in for the share library's entry point under its readable names (see a_2). */
package com.renvozo.libmtsns.framwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.libmtsns.framwork.platform.SnsPlatform;

public class SnsFramework {
    public static SnsPlatform getPlatform(Context context, Class<? extends SnsPlatform> cls) {
        return (SnsPlatform) a_2.a(context, cls);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        a_2.a(requestCode, resultCode, data);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        a_2.a(requestCode, resultCode, data);
    }

    /** An intent that a platform app sent back: none is ever sent here. */
    public static void handleIntent(Activity activity, Class<? extends SnsPlatform> cls, Intent intent) {
    }

    public static void handleNewIntent(Activity activity, Class<? extends SnsPlatform> cls, Intent intent) {
    }

    public static void onNewIntent(Activity activity, Class<? extends SnsPlatform> cls, Intent intent) {
    }

    public static void release(Context context) {
        a_2.a(context);
    }

    public static void release(boolean releaseListeners, boolean clearPlatforms) {
        a_2.a(releaseListeners, clearPlatforms);
    }

    public static void destroy(boolean releaseListeners, boolean clearPlatforms) {
        a_2.a(releaseListeners, clearPlatforms);
    }
}
