/*
 * Switches vivo push, channel 9, on and off through PushController and a shared state-change
 * listener that only logs. turnOnPush binds any token that is already available and then registers
 * the listener. turnOffPush acts only when PushController has the channel marked on.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.pushkit.PushController;
import com.vivo.push.a_2;
import com.vivo.push.c_2;

public class PushChannel9 {
    public static final int CHANNEL_ID = 9;

    /**
     * One listener object is shared, so turnOffPush hands over the same instance that turnOnPush
     * registered.
     */
    public static a_2 listener;

    /**
     * The listener is created lazily on the first call; every later call returns the stored one.
     */
    public static a_2 getListener(){
        if(listener == null){
            listener = new a_2(){
                @Override
                public void onStateChanged(int state) {
                    PushController.getLogger().log("vivo stateChanged="+state);
                }
            };
            return listener;
        } else {
            return listener;
        }
    }

    public static void init(Bundle metaData){
        boolean isDebuggable = metaData.getBoolean("debug");
        PushController.getLogger().log("vivo Push isDebuggable "+isDebuggable);
    }

    public static void turnOffPush(Context context) {
        if(context == null){
            PushController.getLogger().error("turnOff9 Context is null");
            return;
        }
        // When the channel is not flagged on, turnOff does nothing.
        if(PushController.isChannelOn(context,CHANNEL_ID)){
            PushController.getLogger().log("vivo Push Off");
            c_2.a(context).b(getListener());
            PushController.setChannelOn(context,CHANNEL_ID,false);
        }
    }

    public static void turnOnPush(Context context) {
        if(context == null){
            PushController.getLogger().error("turnOn9 Context is null");
            return;
        }
        String stateStr = c_2.a(context).c();
        PushController.getLogger().log("vivo Push On : "+stateStr);

        String token = c_2.a(context).b();
        // TextUtils.isEmpty covers both null and "", so only a non-empty token is bound here.
        // Tokens that arrive later come through VIVOReceiver.onReceiveRegId.
        if(!TextUtils.isEmpty(token))
            PushController.bindToken(context,token,CHANNEL_ID);

        c_2.a(context).a();
        // The listener from getListener is passed here, the same object turnOffPush uses.
        c_2.a(context).a(getListener());

    }

}
