/*
 * Reads DisplayMetrics from the given context's resources, or from Resources.getSystem() when the
 * context is null. It reports the screen size and turns dp values into pixels with the metrics'
 * density.
 */
package com.renvozo.library.util.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp to pixel conversion. The calls without a Context read the system metrics.
 */
public class DisplayUtils {

    private static DisplayMetrics metrics(Context context) {
        return context == null ? Resources.getSystem().getDisplayMetrics()
                : context.getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        // Always uses the system metrics, since no context is taken.
        return metrics(null).density;
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(null);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float dpToPxFloat(float dp) {
        // Left unrounded, unlike dip2px.
        return dp * getDensity();
    }

    public static int dip2px(Context context, float dp) {
        // Adding ±0.5 before the int cast, which truncates toward zero, rounds half away from
        // zero. For example, 1.5 dp at density 3 gives 4.5 + 0.5 = 5 px, and -1.5 dp gives -5 px.
        return (int) (dp * metrics(context).density + (dp < 0 ? -0.5f : 0.5f));
    }

    public static int dip2px(float dp) {
        return dip2px(null, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(null, dp);
    }

    public static int dipToPx(float dp) {
        return dip2px(null, dp);
    }
}
