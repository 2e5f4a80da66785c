/* Stand-in for the launcher badge library: no launcher here shows badges, so the count is only logged. */
package com.leethink.badger;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

public class Badger {
    public static void sendBadgeNumber(Context context, Notification notification, int notifyId, int thisCount, int count) {
        Log.d("Badger", "badge " + count);
    }
}
