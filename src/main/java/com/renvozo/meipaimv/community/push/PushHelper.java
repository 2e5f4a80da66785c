package com.renvozo.meipaimv.community.push;

import android.content.Context;
import android.content.Intent;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.pushkit.sdk.MeituPush;

/**
 * The app's one door to the push kit: start-up, the user's push switch, the account binding and
 * notification-click intents.
 */
public class PushHelper {
    private static final String TAG = "MeituPush";

    /**
     * Starts the push kit in the main process, switched on or off as the user's setting says.
     */
    public static void initialize() {
        Context context = BaseApplication.getApplication();
        MeituPush.initAsync(context);
        MeituPush.switchPush(context, SettingConfig.canPush(context));
    }

    public static void initSmallIcon() {
        MeituPush.setSmallIcon(R.drawable.ic_notification_md);
    }

    /**
     * Follows the "new message" push setting.
     */
    public static void setNewMessageSwitch(boolean on) {
        Debug.i(TAG, "setNewMessageSwitch " + on);
        MeituPush.switchPush(BaseApplication.getApplication(), on);
    }

    public static void bindUid(long uid) {
        MeituPush.bindUid(uid);
    }

    public static void unbindUid() {
        MeituPush.unbindUid();
    }

    /**
     * Lets the vendor channel that waited for the main page start now.
     */
    public static void releaseHuaweiLazyInit() {
        MeituPush.releaseLazyInit();
    }

    /**
     * @return true when the intent came from a push notification and the push kit has taken it
     */
    public static boolean handleIntent(Intent intent) {
        return intent != null && MeituPush.handleIntent(intent);
    }

    /**
     * A vendor notification tapped while the main page runs: the push kit dispatches it.
     */
    public static void handleHuaweiNotification(Intent intent) {
        handleIntent(intent);
    }
}
