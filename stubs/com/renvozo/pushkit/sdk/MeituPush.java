/*
 * Stand-in for the push kit's entry point. There is no push server here: the switch is kept as
 * the flag of its own channel (1), reports are logged, and a notification-click intent that
 * carries a payload (MeituPushReceiver.EXTRA_PAYLOAD) is handed to the app's receiver as clicked.
 */
package com.renvozo.pushkit.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.pushkit.PushController;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

public class MeituPush {
    private static final String TAG = "MeituPush";
    private static Context appContext;

    public static void initAsync(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void switchPush(Context context, boolean on) {
        PushController.setChannelOn(context, 1, on);
    }

    /** The icon of the notifications the push kit posts: it posts none here. */
    public static void setSmallIcon(int resId) {
    }

    public static void bindUid(long uid) {
        Log.d(TAG, "uid " + uid);
    }

    public static void unbindUid() {
        Log.d(TAG, "uid unbound");
    }

    /** Starts a vendor channel that waited for the main page: none waits here. */
    public static void releaseLazyInit() {
    }

    /** @return true when the intent carries a push payload, which then goes to the app's receiver */
    public static boolean handleIntent(Intent intent) {
        String payload = intent.getStringExtra(MeituPushReceiver.EXTRA_PAYLOAD);
        if (appContext == null || TextUtils.isEmpty(payload)) {
            return false;
        }
        PushController.handleMessage(appContext, payload, intent.getIntExtra(MeituPushReceiver.EXTRA_CHANNEL, 1), true, false);
        return true;
    }

    /** Reports a clicked message to the push server. */
    public static void requestMsgClick(PushInfo pushInfo, PushChannel channel) {
        Log.d(TAG, "clicked " + channel + " " + pushInfo.payload);
    }

    /** Clears the notifications the push kit posted: it posts none here. */
    public static void clearNotification() {
    }

    /** Binds the analytics group id to this device's push registration. */
    public static void bindGID(String gid) {
        Log.d(TAG, "gid " + gid);
    }
}
