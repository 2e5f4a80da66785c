package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

/**
 * Checks whether a context (or the activity behind it) can still take UI work: not null, and,
 * when it is an activity, neither finishing nor destroyed. A non-activity context (such as the
 * application) counts as alive.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static boolean isAlive(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            return true;
        }
        if (activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Context context) {
        return isAlive(context);
    }

    public static boolean isActivityValid(Context context) {
        return isAlive(context);
    }

    public static boolean isActivityAvailable(Context context) {
        return isAlive(context);
    }

    public static boolean isContextAlive(Context context) {
        return isAlive(context);
    }

    public static boolean isContextValid(Context context) {
        return isAlive(context);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
