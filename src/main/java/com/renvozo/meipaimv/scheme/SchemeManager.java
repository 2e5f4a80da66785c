/*
 * Dispatches scheme data to a handler and starts activities according to whether the app is
 * already running. handle picks a handler through SchemeHandlerFactory, applies optional login and
 * app-open gates, then runs the handler. startIntent launches directly when the app is open.
 * Otherwise it reroutes the intent to StartupActivity with the original extras and target class
 * name, and places MainActivity beneath it. startMainOrStartup chooses between resuming
 * MainActivity and a fresh startup.
 */
package com.renvozo.meipaimv.scheme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.StartupActivity;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.lotus.DirectActivityPayloads;
import com.renvozo.meipaimv.util.AppUtils;

public final class SchemeManager {

    /**
     * 打开MainActivity或者启动页
     */
    public static void startMainOrStartup(@NonNull final Activity activity) {
        if (AppUtils.isAppOpened(activity)) {
            final Intent intent = new Intent(activity, MainActivity.class);

            //singleTop跳转
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // 清空MainActivity实例之上的所有实例
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            activity.startActivity(new Intent(activity, StartupActivity.class));
        }
    }

    public static void startIntent(@NonNull final Activity activity, final Intent intent) {
        // Intents without an explicit component are ignored, because the redirect path needs a
        // class name to store.
        if (intent != null && intent.getComponent() != null) {
            if (AppUtils.isAppOpened(activity)) {
                activity.startActivity(intent);
            } else {
                // The target class name has to be read before setClass replaces the component with
                // StartupActivity.
                final String redirectTo = intent.getComponent().getClassName();
                intent.setClass(activity, StartupActivity.class);
                // setClass changes only the component, so getExtras still returns the caller's
                // extras; the redirect extra is added afterwards and so is not part of this
                // payload.
                DirectActivityPayloads.setPayload(intent, intent.getExtras());
                SchemeExtras.putRedirectActivity(intent, redirectTo);
                startWithMainTask(activity, intent);
            }
        }
    }

    /**
     * 处理Scheme
     *
     * @param schemeData        scheme数据
     * @param checkLoginState   是否检查登录状态，如果需要登录，未登录的直接终止处理
     * @param checkAppOpenState 是否检查app不处于打开状态，如果要app处于打开状态，app未处于打开状态的直接终止处理
     * @return true的话，Scheme会被正确处理（如果只是完成了终止逻辑，false的话，将返回false，否则返回true)
     */
    public static boolean handle(@NonNull final Activity activity, @NonNull final SchemeData schemeData,
                                 boolean checkLoginState, boolean checkAppOpenState) {
        final Uri schemeUri = schemeData.getSchemeUri();
        final SchemeHandler handler = SchemeHandlerFactory.create(schemeUri);
        if (SchemeLogger.isDebugEnabled()) {
            SchemeLogger.log("SchemeManager",
                    "create scheme host = " + (TextUtils.isEmpty(schemeUri.getHost()) ? "null" : schemeUri.getHost())
                            + " handler = " + handler);
        }
        boolean result = false;
        // A gate applies only when both the caller's flag and the handler's requirement are true.
        // For example, checkLoginState true, a handler that needs login and a logged-out user give
        // false without running the handler.
        if (checkLoginState && handler.isNeedLogin() && !AccountHelper.isLoggedIn()) {
            if (SchemeLogger.isDebugEnabled()) {
                SchemeLogger.log("SchemeManager", "checkLoginState " + "&& isNeedLogin = true, need login");
            }
            result = false;
        } else if (checkAppOpenState && handler.isNeedAppOpened() && !AppUtils.isAppOpened(activity)) {
            if (SchemeLogger.isDebugEnabled()) {
                SchemeLogger.log("SchemeManager", "checkAppOpenState " + "&& isNeedAppOpened = true, need open app");
            }
            result = false;
        } else {
            if (SchemeLogger.isDebugEnabled()) {
                SchemeLogger.log("SchemeManager", "handle scheme");
            }
            handler.handle(activity, schemeData);
            result = true;//处理了scheme
        }
        return result;
    }

    private static void startWithMainTask(@NonNull final Activity activity, @NonNull final Intent intent) {
        // From startIntent the component is always StartupActivity, so a restart task is built
        // there. startActivities makes MainActivity the new task root with the target above it, so
        // leaving the target lands on MainActivity.
        final boolean shouldRestartTask =
                intent.getComponent() == null || !MainActivity.class.getName().equals(intent.getComponent().getClassName());
        if (shouldRestartTask) {
            activity.startActivities(new Intent[]{Intent.makeRestartActivityTask(new
                    ComponentName(activity, MainActivity.class)), intent});
        } else {
            activity.startActivity(intent);
        }
    }

}
