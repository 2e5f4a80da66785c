/*
 * Receives Huawei push callbacks for channel 6 and forwards them to PushController. On a
 * notification open or button click it cancels the shown notification, reads the payload from the
 * pushMsg JSON and hands it on as clicked. Message bytes that arrive are decoded and handed on as
 * not clicked. Push state is only logged, and each token is bound.
 */
package com.renvozo.library.pushkit.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.renvozo.pushkit.PushController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 打开事件和推送消息的接收class接口
 */

public class HuaweiPushReceiver extends PushReceiver {

    /**
     * The same channel number that PushChannel6 uses for its on/off flag.
     */
    public static final int CHANNEL_ID = 6;

    /**
     * 打开事件回调
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {

        PushController.getLogger().log("onEvent " + String.valueOf(event.name()) + "  extras " + extras);

        // Only these two events are handled here; every event, these included, still reaches
        // super.onEvent at the end.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // A missing key gives 0, which skips the cancel.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");

            String payload = "";
            try {
                // pushMsg must be a JSON array whose first object has a "payload" string; for
                // [{"payload":"x"}] the payload is "x".
                JSONArray ja = new JSONArray(content);
                JSONObject jo = ja.getJSONObject(0);
                payload = jo.getString("payload");
            } catch (JSONException e) {
                // On a JSON error the payload stays "" and handleMessage is skipped.
                PushController.getLogger().logException("onEvent" + CHANNEL_ID,e);
            }

            if (!TextUtils.isEmpty(payload)) {
                PushController.handleMessage(context, payload, CHANNEL_ID, true, true);
            }
        }
        super.onEvent(context, event, extras);
    }

    /**
     * 消息到达回调
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // 消息到达处理的代码
        String content = null;
        try {
            // If decoding throws, the exception is logged, content stays null, and the message is
            // dropped.
            content = new String(msg, "UTF-8");
        } catch (Exception e) {
            PushController.getLogger().logException("onPushMsg" + CHANNEL_ID,e);
        }

        if (!TextUtils.isEmpty(content)) {
            PushController.getLogger().log("onPushMsg" + CHANNEL_ID + " " + content);
            // The fourth argument is false here, while the click path in onEvent passes true.
            PushController.handleMessage(context, content, CHANNEL_ID, false, true);
        }
        // The method returns false for every message.
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String state = pushState ? "Connected" : "Disconnected";
            PushController.getLogger().log("onPushState " + state);
        } catch (Exception e) {
            PushController.getLogger().logException("onPushState " + CHANNEL_ID,e);
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        String msg = "huawei onToken successful, token=" + token;
        // bundle must not be null; belongId is only logged.
        String belongId = bundle.getString("belongId");
        msg += " belongId=" + belongId;

        PushController.getLogger().log(msg);

        // The token is bound as given, with no empty check, unlike the vivo path in PushChannel9.
        PushController.bindToken(context, token, CHANNEL_ID);
    }
}
