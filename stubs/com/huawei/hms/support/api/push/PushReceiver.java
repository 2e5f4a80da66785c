/*
 * Stand-in for the HMS push receiver base class. A broadcast is handed on by its extras: a
 * "device_token" string to onToken, "msg_data" bytes (or a string, as UTF-8) to onPushMsg, a
 * "push_state" flag to onPushState, and an "event_type" (an Event name) to onEvent with the extras.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (extras.containsKey("device_token")) {
            onToken(context, extras.getString("device_token"), extras);
        } else if (extras.containsKey("msg_data")) {
            Object data = extras.get("msg_data");
            onPushMsg(context, data instanceof String ? ((String) data).getBytes(Charset.forName("UTF-8")) : (byte[]) data, extras);
        } else if (extras.containsKey("push_state")) {
            onPushState(context, extras.getBoolean("push_state"));
        } else if (extras.containsKey("event_type")) {
            onEvent(context, Event.valueOf(extras.getString("event_type")), extras);
        }
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle bundle) {
    }
}
