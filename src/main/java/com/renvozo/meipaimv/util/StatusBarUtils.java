package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Pages draw under a see-through status bar (KitKat and up). A light page asks for dark status
 * bar icons: through the platform on Marshmallow and up, else through the MIUI or Flyme calls.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static boolean isStatusBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The status bar height when pages draw under it, else 0.
     */
    public static int getStatusBarHeightIfSupported() {
        return isStatusBarSupported() ? getStatusBarHeight() : 0;
    }

    public static void applyStatusBarStyle(Activity activity, boolean light) {
        if (light) {
            setLightStatusBar(activity);
        } else {
            setTranslucentStatusBar(activity);
        }
    }

    /**
     * See-through status bar with light icons, for pages with a dark top.
     */
    public static void setTranslucentStatusBar(Activity activity) {
        setStatusBar(activity, false);
    }

    /**
     * See-through status bar with dark icons, for pages with a light top.
     */
    public static void setLightStatusBar(Activity activity) {
        setStatusBar(activity, true);
    }

    /**
     * Gives a placeholder view the status bar's height (or none when pages do not draw under
     * the status bar or fit is false).
     */
    public static void fitViewToStatusBar(View view, boolean fit) {
        if (view == null) {
            return;
        }
        int height = fit ? getStatusBarHeightIfSupported() : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    private static void setStatusBar(Activity activity, boolean darkIcons) {
        if (activity == null || !isStatusBarSupported()) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (XiaomiStatusBarUtils.isXiaomi()) {
                XiaomiStatusBarUtils.setStatusBarDarkMode(window, darkIcons);
            } else if (MeizuStatusBarUtils.isMeizu()) {
                MeizuStatusBarUtils.setDarkStatusBar(activity, darkIcons);
            }
        }
    }
}
