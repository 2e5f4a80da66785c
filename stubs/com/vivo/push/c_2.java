/*
 * Stand-in for the vivo PushClient. The vivo push service is not on this device, so turning push
 * on or off answers 101 (not supported) and there is no registration id.
 */
package com.vivo.push;

import android.content.Context;

public class c_2 {
    public static final int NOT_SUPPORTED = 101;
    private static final c_2 instance = new c_2();

    public static c_2 a(Context context) {
        return instance;
    }

    /** initialize */
    public void a() {
    }

    /** The registration id, null when there is none. */
    public String b() {
        return null;
    }

    /** The push service's version, empty when there is none. */
    public String c() {
        return "";
    }

    /** turnOnPush */
    public void a(a_2 listener) {
        listener.onStateChanged(NOT_SUPPORTED);
    }

    /** turnOffPush */
    public void b(a_2 listener) {
        listener.onStateChanged(NOT_SUPPORTED);
    }
}
