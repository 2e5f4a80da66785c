/*
 * Sends the user to a system screen where this app's notification permission can be changed. On
 * API 24 and up, and on devices that neither isOppo nor isXiaomi matches, it opens the standard
 * app details page. On older devices from those two makers it first tries vendor screens named by
 * explicit component. The launchers fall back to the app details page when nothing resolves or
 * startActivity throws, and each shows a hint toast right before launching.
 */
package com.renvozo.meipaimv.community.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.framework.R;

/**
 * 打开系统通知设置
 *
 */
public final class NotificationSettingsOpener {

    /**
     * 打开系统通知设置
     */
    public static void openSettings(Context context) {

        // From API 24 on, the app details page is used whatever the maker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0以上
            openAppDetailSettings(context);
            return;
        }

        //7.0 以下
        if (isOppo()) {
            openOppoSettings(context);
        } else if (isXiaomi()) {
            openXiaomiSettings(context);
        } else {
            //其他机型打开应用详情设置
            openAppDetailSettings(context);
        }

    }

    /**
     * The intent is resolved first so that one no installed activity handles is never started. The
     * toast comes before startActivity, so if the launch throws and falls back, a second, generic
     * toast is queued too.
     */
    private static void startSettingsIntent(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        final ComponentName cn = intent.resolveActivity(packageManager);
        if (cn == null) {
            openAppDetailSettings(context);
        } else {
            try {
                showResultToast(context, true);
                // Needed because the context may be the Application rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                openAppDetailSettings(context);
            }
        }
    }

    /**
     * The specified message goes with a vendor notification screen, the normal one with the app
     * details page. Devices matched by isOppo or isOwnBrandDevice get the queued CustomToast for
     * 3500 ms. Any failure while showing the hint is ignored, so the launch still goes ahead.
     */
    private static void showResultToast(Context context, boolean specifiedSettings) {
        final String desc = context.getString(specifiedSettings
                ? R.string.notification_enabled_toast_type_specified
                : R.string.notification_enabled_toast_type_normal);
        try {
            if (isOppo() || isOwnBrandDevice()) {
                CustomToast.makeText(context, desc, Toast.LENGTH_LONG).show();
            } else {
                UiHelper.showToast(desc);
            }
        } catch (Exception e) {
            // 提示失败时忽略
        }
    }

    private static boolean isOppo() {
        return Build.MANUFACTURER.equalsIgnoreCase("OPPO");
    }

    /**
     * Tries the first vendor component. If it doesn't resolve or its launch throws, the second
     * component goes through startSettingsIntent, which falls back to the app details page. The
     * extras pass the package and app name to the vendor screen.
     */
    private static void openOppoSettings(Context context) {
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.notificationmanager",
                "com.coloros.notificationmanager.AppDetailPreferenceActivity"));
        intent.putExtra("pkg_name", context.getPackageName());
        intent.putExtra("app_name", context.getString(R.string.app_name));
        final PackageManager packageManager = context.getPackageManager();
        final ComponentName cn = intent.resolveActivity(packageManager);
        if (cn == null) {
            intent.setComponent(new ComponentName("com.oppo.notification.center",
                    "com.oppo.notification.center.AppDetailActivity"));
            startSettingsIntent(context, intent);
        } else {
            try {
                showResultToast(context, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception cnf) {
                intent.setComponent(new ComponentName("com.oppo.notification.center",
                        "com.oppo.notification.center.AppDetailActivity"));
                startSettingsIntent(context, intent);
            }
        }
    }

    private static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

    private static void openXiaomiSettings(Context context) {
        //小米配置系统通知设置页面
        final Intent intent = new Intent();
        final String NOTIFICATION_FILTER_ACTIVITY = "com.android.settings.Settings$NotificationFilterActivity";
        intent.setComponent(new ComponentName("com.android.settings", NOTIFICATION_FILTER_ACTIVITY));
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("appName", context.getString(R.string.app_name));
        startSettingsIntent(context, intent);
    }

    private static boolean isOwnBrandDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("ExampleMaker");
    }

    /**
     * 打开应用详细设置页面
     */
    private static void openAppDetailSettings(Context context) {

        showResultToast(context, false);

        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
