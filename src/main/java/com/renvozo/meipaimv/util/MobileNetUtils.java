package com.renvozo.meipaimv.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;

/**
 * The mobile-data warning for video: whether the device plays over mobile data, the dialog that
 * asks before playing, and whether the user already agreed to play over mobile data in this run
 * (reset at startup).
 */
public final class MobileNetUtils {

    public enum DismissType {
        /** The user chose to play on. */
        GOON,
        /** The user declined or backed out. */
        CANCEL
    }

    public interface DismissListener {
        void onDismiss(DismissType type);
    }

    private static boolean goOnAccepted;
    private static boolean tipShowing;

    private MobileNetUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when the active, connected network is not Wi-Fi.
     */
    public static boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork(BaseApplication.getApplication());
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True until the user agrees to play over mobile data in this run.
     */
    public static boolean isMobileNetTipEnabled() {
        return !goOnAccepted;
    }

    public static boolean shouldShowTip() {
        return isMobileNetwork() && isMobileNetTipEnabled();
    }

    public static boolean isTipShowing() {
        return tipShowing;
    }

    public static void resetTip() {
        goOnAccepted = false;
    }

    public static void showNetChangedToast() {
        Toast.makeText(BaseApplication.getApplication(), R.string.mobile_net_changed, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkDialog(FragmentActivity activity, DismissListener listener, boolean cancelable) {
        showMobileNetDialog(activity, listener, cancelable);
    }

    /**
     * Asks whether to play over mobile data. The listener hears GOON when the user plays on (which
     * is remembered for this run) and CANCEL otherwise. Nothing shows on a dead activity.
     */
    public static void showMobileNetDialog(FragmentActivity activity, final DismissListener listener, boolean cancelable) {
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        final DismissType[] result = {DismissType.CANCEL};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.mobile_net_tip_message)
                .setPositiveButton(R.string.mobile_net_tip_go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goOnAccepted = true;
                        result[0] = DismissType.GOON;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(cancelable)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tipShowing = false;
                if (listener != null) {
                    listener.onDismiss(result[0]);
                }
            }
        });
        tipShowing = true;
        dialog.show();
    }

    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * "WIFI", the mobile network's subtype name (such as "LTE"), or "NONE".
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return info.getSubtypeName();
    }
}
