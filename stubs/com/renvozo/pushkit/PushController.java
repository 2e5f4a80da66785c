/*
 * Stand-in for the push kit's controller used by the vendor channels: keeps each channel's on/off
 * flag and token, and hands tokens and payloads to the app's MeituPushReceiver by a broadcast
 * (action MeituPushReceiver.ACTION, limited to the app's package).
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvozo.pushkit.sdk.MeituPushReceiver;

public class PushController {
    private static final String PREFS = "pushkit";
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public static boolean isChannelOn(Context context, int channelId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("on" + channelId, false);
    }

    public static void setChannelOn(Context context, int channelId, boolean on) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("on" + channelId, on).apply();
    }

    public static void bindToken(Context context, String token, int channelId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token" + channelId, token).apply();
        send(context, channelId, MeituPushReceiver.EXTRA_TOKEN, token, false);
    }

    /**
     * Hands a payload that came through a channel to the app: clicked tells a notification click
     * from an arrival. fromChannel marks payloads of a vendor channel (all of them here).
     */
    public static void handleMessage(Context context, String payload, int channelId, boolean clicked, boolean fromChannel) {
        send(context, channelId, MeituPushReceiver.EXTRA_PAYLOAD, payload, clicked);
    }

    private static void send(Context context, int channelId, String key, String value, boolean clicked) {
        Intent intent = new Intent(MeituPushReceiver.ACTION).setPackage(context.getPackageName());
        intent.putExtra(key, value);
        intent.putExtra(MeituPushReceiver.EXTRA_CHANNEL, channelId);
        intent.putExtra(MeituPushReceiver.EXTRA_CLICKED, clicked);
        context.sendBroadcast(intent);
    }

    public static class Logger {
        public void log(String msg) {
            Log.d("PushKit", msg);
        }

        public void error(String msg) {
            Log.e("PushKit", msg);
        }

        public void logException(String msg, Throwable e) {
            Log.e("PushKit", msg, e);
        }
    }
}
