package com.renvozo.meipaimv.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS; notes when the reason is the home key, so the
 * activity stack can tell leaving by home from other pauses. The reader clears the flag.
 */
public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";

    public static volatile boolean homeKeyPressed = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_HOME_KEY.equals(intent.getStringExtra(SYSTEM_REASON))) {
            homeKeyPressed = true;
        }
    }
}
