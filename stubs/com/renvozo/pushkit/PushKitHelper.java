/* Stand-in for the push kit's helper: asks the platform whether the app may post notifications. */
package com.renvozo.pushkit;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class PushKitHelper {
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
