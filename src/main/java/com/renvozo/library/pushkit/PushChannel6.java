/*
 * Switches Huawei push, channel 6, on and off, and keeps the on/off flag for that channel in
 * PushController. turnOnPush starts HMSAgent with the application context, connects, makes further
 * HMSAgent calls whose callbacks only log their result codes, and then marks the channel on.
 * turnOffPush destroys the agent only when the flag says the channel is on, then clears the flag.
 * init only logs the debug flag read from the metadata.
 */
package com.renvozo.library.pushkit;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.a.a_2;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.TokenResult;
import com.renvozo.pushkit.PushController;

public class PushChannel6 {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PushChannel6 instance = null;
    private HuaweiApiClient huaweiApiClient;

    public static PushChannel6 getInstance() {
        if (instance == null) {
            synchronized (PushChannel6.class) {
                // This second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new PushChannel6();
                }
            }
        }
        return instance;
    }


    public static void init(Bundle metaData){
        // getBoolean yields false when "debug" is absent, but metaData itself must not be null.
        boolean isDebuggable = metaData.getBoolean("debug");
        PushController.getLogger().log("Huawei Push isDebuggable "+isDebuggable);
    }

    public static void turnOffPush(Context context) {
        if(context == null){
            PushController.getLogger().error("turnOff6 Context is null");
            return;
        }
        // Guarding on the stored flag makes repeated turnOff calls harmless: destroy runs at most
        // once per on-to-off switch.
        if(PushController.isChannelOn(context,6)){
            PushController.getLogger().log("HuaweiPush Off");
            HMSAgent.destroy();

            PushController.setChannelOn(context,6,false);
        }
    }

    public static void turnOnPush(Context context) {
        if(context == null){
            PushController.getLogger().error("turnOn6 Context is null");
            return;
        }
        PushController.getLogger().log("HuaweiPush On");
        // The cast relies on getApplicationContext returning the Application object.
        HMSAgent.init((Application) context.getApplicationContext());
        HMSAgent.connect(null, new a_2() {
            @Override
            public void onConnect(int rst) {
                // The result code is only logged; nothing here branches on a failed connect.
                PushController.getLogger().log("HMS connect end:" + rst);
            }
        });

        HMSAgent.a_2.a(new com.huawei.android.hms.agent.a.a.a_2() {
            @Override
            public void onResult(int rst, TokenResult tokenResult) {
                PushController.getLogger().log("get token: end" + rst);
            }
        });
        HMSAgent.a_2.b(true);
        HMSAgent.a_2.a(true);
        // The channel is marked on right away, without waiting for the connect or token callbacks
        // and whatever their codes are.
        PushController.setChannelOn(context,6, true);
    }
}
