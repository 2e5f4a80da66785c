package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.config.ApplicationConfigure;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.List;

/**
 * Facts about the installed app (package, version, channel, signature, process) and the app's
 * state (first start, install or upgrade, foreground, agreement accepted). Version facts come
 * from the package manager; state lives in the "app_utils" preferences.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String PREFS = "app_utils";
    private static final String KEY_VERSION_CODE = "last_version_code";
    private static final String KEY_STARTUP_FLAG = "startup_flag";
    private static final String KEY_AGREEMENT = "agreement_accepted";

    /** getInstallState: the same version as last time. */
    private static final int INSTALL_STATE_NORMAL = 0;
    /** getInstallState: the first start after a fresh install. */
    private static final int INSTALL_STATE_NEW = 1;
    /** getInstallState: the first start after an upgrade. */
    private static final int INSTALL_STATE_UPGRADE = 2;

    private static String processName;

    private AppUtils() {
    }

    private static Context app() {
        return BaseApplication.getApplication();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static PackageInfo packageInfo() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppPackageName() {
        return app().getPackageName();
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionName() {
        return getVersionName();
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppCode() {
        return getVersionCode();
    }

    /**
     * Package, version name and code, and channel on one line, for reports.
     */
    public static String getAppInfo() {
        return getAppPackageName() + " " + getVersionName() + "(" + getVersionCode() + ") " + getChannelId();
    }

    public static String getChannelId() {
        return ApplicationConfigure.getChannelId();
    }

    /**
     * Appended to the version name that alpha builds show, e.g. "6.8.0_alpha".
     */
    public static String getChannelSuffix(Context context) {
        return "_" + getChannelId();
    }

    /**
     * MD5 of the first signing certificate, in lower-case hex, or null when it cannot be read.
     */
    public static String getSignMd5() {
        try {
            Signature[] signatures = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getProcessName(Context context) {
        if (processName == null) {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        processName = process.processName;
                        break;
                    }
                }
            }
            if (processName == null) {
                return context.getPackageName();
            }
        }
        return processName;
    }

    public static boolean isMainProcessName(String name) {
        return getAppPackageName().equals(name);
    }

    public static boolean isMainProcess() {
        return isMainProcessName(getProcessName(app()));
    }

    /**
     * Compares this version with the one seen at the last start and remembers this one:
     * {@link #INSTALL_STATE_NEW}, {@link #INSTALL_STATE_UPGRADE} or {@link #INSTALL_STATE_NORMAL}.
     */
    public static int getInstallState(Context context) {
        SharedPreferences prefs = prefs(context);
        int lastCode = prefs.getInt(KEY_VERSION_CODE, -1);
        int code = getVersionCode();
        if (lastCode == code) {
            return INSTALL_STATE_NORMAL;
        }
        prefs.edit().putInt(KEY_VERSION_CODE, code).apply();
        return lastCode < 0 ? INSTALL_STATE_NEW : INSTALL_STATE_UPGRADE;
    }

    /**
     * 0 until {@link #recordFirstStartup()} has been called once, 1 after.
     */
    public static int getStartupFlag(Context context) {
        return prefs(context).getInt(KEY_STARTUP_FLAG, 0);
    }

    public static void recordFirstStartup() {
        prefs(app()).edit().putInt(KEY_STARTUP_FLAG, 1).apply();
    }

    /**
     * Puts a launcher shortcut to the given activity on the home screen, where the launcher
     * allows it.
     */
    public static void addShortcut(Class<? extends Activity> activityClass, String name, int iconRes) {
        Context context = app();
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent intent = new Intent(context, activityClass).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, activityClass.getName())
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    public static boolean isAppForeground(Context context) {
        return ActivityTracker.getInstance().isForeground();
    }

    public static boolean isAppInForeground(Context context) {
        return isAppForeground(context);
    }

    /**
     * True when the app's main page is open, i.e. the app was started normally and not only
     * through the given activity.
     */
    public static boolean isAppOpened(Activity activity) {
        for (Activity opened : ActivityTracker.getInstance().getActivities()) {
            if (opened instanceof MainActivity && ActivityUtils.isAlive(opened)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppRunning(Activity activity) {
        return isAppOpened(activity);
    }

    /**
     * True when the top activity is of one of the given classes (full names).
     */
    public static boolean isTopActivity(String[] classNames) {
        Activity top = ActivityTracker.getInstance().getTopActivity();
        if (top != null) {
            for (String className : classNames) {
                if (top.getClass().getName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isContextValid(Context context) {
        return ActivityUtils.isContextValid(context);
    }

    /**
     * Tips are shown only on a live page.
     */
    public static boolean canShowTip(Context context) {
        return ActivityUtils.isAlive(context);
    }

    public static boolean isAgreementAccepted(Context context) {
        return prefs(context).getBoolean(KEY_AGREEMENT, false);
    }

    /**
     * Asks the user to accept the user agreement; accepting is remembered.
     */
    public static void showAgreementDialog(final FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.agreement_dialog_message)
                .setPositiveButton(R.string.agreement_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(activity).edit().putBoolean(KEY_AGREEMENT, true).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The account check detail that comes with a sign-in; it is only logged.
     */
    public static void handleCheckAuthDetail(JSONObject checkAuthDetail) {
        if (checkAuthDetail != null) {
            Log.i(TAG, "check_auth_detail " + checkAuthDetail);
        }
    }

    /**
     * Starts the page from the fragment, growing it out of the clicked view when there is one.
     */
    public static void startActivity(View clickedView, Fragment fragment, Intent intent) {
        if (clickedView != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(clickedView, 0, 0,
                    clickedView.getWidth(), clickedView.getHeight());
            fragment.startActivity(intent, options.toBundle());
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * Like startActivity, but an intent that no activity handles is dropped instead of crashing.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent, e);
        }
    }
}
