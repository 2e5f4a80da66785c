/*
 * Receives vivo push callbacks and forwards them to PushController under PushChannel9.CHANNEL_ID.
 * A notification click hands the message's n() value to handleMessage with both flags true, and
 * each registration id is bound as the channel's token.
 */
package com.renvozo.library.pushkit;

import android.content.Context;

import com.renvozo.pushkit.PushController;
import com.vivo.push.e.b;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VIVOReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, b vivoPushMessage) {
        // The application context replaces the receiver's context before it is handed on.
        context = context.getApplicationContext();
        PushController.getLogger().log("vivo onNotificationClicked "+vivoPushMessage.n());
        PushController.handleMessage(context,vivoPushMessage.n(), PushChannel9.CHANNEL_ID, true, true);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushController.getLogger().log("vivo onReceiveRegId "+regId);
        PushController.bindToken(context,regId,PushChannel9.CHANNEL_ID);
    }

}
