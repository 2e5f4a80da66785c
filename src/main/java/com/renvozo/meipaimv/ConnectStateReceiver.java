/*
 * Tracks whether mobile data and wifi are connected in two static flags, seeded by register and
 * updated on each connectivity or wifi state broadcast. When either flag changes, it posts a
 * BooleanPairHolder of the mobile and wifi readings on the default EventBus. It also shows a
 * network-changed toast when mobile becomes connected.
 */
package com.renvozo.meipaimv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.event.BooleanPairHolder;
import com.renvozo.meipaimv.util.MobileNetUtils;

import org.greenrobot.eventbus.EventBus;

public class ConnectStateReceiver extends BroadcastReceiver {

    /**
     * Static and volatile, so every receiver instance and thread sees the last recorded state.
     */
    private static volatile boolean mobileConnected = false;
    private static volatile boolean wifiConnected = false;
    private String TAG = ConnectStateReceiver.class.getName();

    public static void register(Context context) {
        ConnectStateReceiver connectChangeReceiver = new ConnectStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        wifiConnected = NetworkUtils.isWifiConnected(BaseApplication.getApplication());
        boolean connected = NetworkUtils.isNetworkConnected(BaseApplication.getApplication());
        // mobile only counts as connected while wifi is not
        mobileConnected = !wifiConnected && connected;
        // Each call registers a new receiver instance. The flags are seeded before registration,
        // so the first broadcast is compared against the state read here.
        context.registerReceiver(connectChangeReceiver, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A broadcast with a null action throws here, and the catch below logs it.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                boolean connected = false;
                boolean connectStateChanged = false;
                boolean isWifi = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobInfo != null)
                    connected = mobInfo.isConnected();
                if (connected != mobileConnected) {
                    mobileConnected = connected;
                    connectStateChanged = true;
                    // Example: the flag is false and the broadcast shows mobile connected, so the
                    // flag is set, the toast shown and the event posted. Going from connected to
                    // disconnected posts the event with no toast.
                    if (connected) {
                        MobileNetUtils.showNetChangedToast();
                    }
                }
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null) {
                    isWifi = wifiInfo.isConnected();
                }
                // Missing wifi info leaves isWifi false, so a previously true flag flips and
                // counts as a change.
                if (isWifi != wifiConnected) {
                    wifiConnected = isWifi;
                    connectStateChanged = true;
                }

                if (connectStateChanged) {
                    // Both values are the fresh readings, even when only one of them changed.
                    BooleanPairHolder holder = new BooleanPairHolder(connected, isWifi);
                    EventBus.getDefault().post(holder);
                }

            }
        } catch (Exception e) {
            Debug.b(e);
        }
    }

}
