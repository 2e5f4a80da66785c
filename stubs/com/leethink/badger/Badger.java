/*
 * Stand-in for the launcher badge library: hands the count to the launcher by the generic badge
 * broadcast (android.intent.action.BADGE_COUNT_UPDATE with the count, the package and the launcher
 * activity), which launchers that show badges listen for; none here does, so it is also logged.
 */
package com.leethink.badger;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Badger {
    public static void sendBadgeNumber(Context context, Notification notification, int notifyId, int thisCount, int count) {
        Log.d("Badger", "badge " + count);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher == null ? "" : launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
