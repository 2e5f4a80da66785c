/*
 * When the one-day alarm from BadgeManager.startBadgeTiming fires, sets the timeline badge count
 * to 6.
 */
package com.renvozo.meipaimv.community.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BadgeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BadgeManager.updateMessageBadge(context);
    }
}
