/*
 * Stand-in for the push kit's receiver base class. A broadcast with action ACTION carries a token
 * (EXTRA_TOKEN) or a payload (EXTRA_PAYLOAD), the channel id (EXTRA_CHANNEL) and whether the
 * notification was clicked (EXTRA_CLICKED); it is handed on to the matching callback.
 */
package com.renvozo.pushkit.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

public abstract class MeituPushReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.renvozo.pushkit.RECEIVE";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushChannel channel = PushChannel.get(intent.getIntExtra(EXTRA_CHANNEL, 1));
        if (intent.hasExtra(EXTRA_TOKEN)) {
            onReceiveToken(context, intent.getStringExtra(EXTRA_TOKEN), channel);
            return;
        }
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        if (TextUtils.isEmpty(payload)) {
            onEmptyPush();
        } else if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
            onClickedPush(context, new PushInfo(payload), channel);
        } else {
            onPush(context, new PushInfo(payload), channel);
        }
    }

    protected abstract void onReceiveToken(Context context, String token, PushChannel channel);

    protected abstract void onPush(Context context, PushInfo pushInfo, PushChannel channel);

    protected abstract void onClickedPush(Context context, PushInfo pushInfo, PushChannel channel);

    public abstract void onEmptyPush();
}
