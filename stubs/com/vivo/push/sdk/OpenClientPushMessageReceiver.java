/*
 * Stand-in for the vivo push receiver base class: a broadcast with a "reg_id" extra goes to
 * onReceiveRegId, one with a "skip_content" extra (a clicked notification) to
 * onNotificationMessageClicked.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.e.b;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("reg_id")) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else if (intent.hasExtra("skip_content")) {
            onNotificationMessageClicked(context, new b(intent.getStringExtra("skip_content")));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, b message);

    public abstract void onReceiveRegId(Context context, String regId);
}
