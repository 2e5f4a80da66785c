/*
 * Keeps the detail page's one-time tip and gesture flags in the private SharedPreferences file
 * "MediaDetailConfig", plus two switches held only in static fields. Paired setters and getters
 * share a string key. Most setters write true through apply(); setSlideArrowTipShowed writes its
 * argument instead. Every getter returns false when its key is absent. Two keys hold millisecond
 * timestamps that are compared by calendar day with DateTimeUtils.isSameDay, and
 * shouldShowSlideTip combines an AppUtils check with two stored flags.
 */
package com.renvozo.meipaimv.community.mediadetail2;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.DateTimeUtils;

/**
 * 单条详情配置管理类
 */
public class MediaDetailConfig {

    /**
     * Kept only in memory, so it is true again whenever the class is loaded in a new process;
     * MediaDetailLauncher may turn it off on entry.
     */
    private static boolean tipEnabled = true;

    /**
     * Memory-only switch that starts false in each process; nothing in this class persists it.
     */
    private static boolean dialogEnabled = false;

    /**
     * Unlike the other setters, this one stores the value it is given, so passing false clears the
     * flag that isSlideArrowTipShowed reads.
     */
    public static void setSlideArrowTipShowed(@NonNull final Context context, final boolean showed) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_slide_arrow_tip_has_showed", showed)
                .apply();
    }

    public static void setTipEnabled(boolean enabled) {
        tipEnabled = enabled;
    }

    public static boolean getTipEnabled() {
        return tipEnabled;
    }

    /**
     * True only when AppUtils allows tips, setSlidUp has never been recorded and
     * setBackTipDialogShown has never been called. Both stored flags default to false, so on a
     * fresh preference file the answer depends on AppUtils alone.
     */
    public static boolean shouldShowSlideTip(@NonNull final Context context) {
        return AppUtils.canShowTip(context) && !hasSlidUp(context) && !isBackTipDialogShown(context);
    }

    /**
     * Sets the flag read by the private isBackTipDialogShown, which then makes shouldShowSlideTip
     * return false; no method here resets it.
     */
    public static void setBackTipDialogShown(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_has_show_back_tip_dialog", true)
                .apply();
    }

    public static void setDialogEnabled(final boolean enabled) {
        dialogEnabled = enabled;
    }

    public static boolean getDialogEnabled() {
        return dialogEnabled;
    }

    public static boolean hasSlidUp(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_has_slide_up", false);
    }

    /**
     * Once this is written, hasSlidUp stays true for as long as the preference file exists, and
     * shouldShowSlideTip returns false from then on.
     */
    public static void setSlidUp(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_has_slide_up", true)
                .apply();
    }

    public static boolean isSlideArrowTipShowed(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_slide_arrow_tip_has_showed", false);
    }

    public static boolean isDoubleClickTipShowed(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_double_click_tip_has_showed", false);
    }

    public static void setDoubleClickTipShowed(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_double_click_tip_has_showed", true)
                .apply();
    }

    public static boolean hasDoubleClickLiked(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_has_double_click_liked", false);
    }

    public static void setDoubleClickLiked(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_has_double_click_liked", true)
                .apply();
    }

    public static boolean isSlideLeftTipShowed(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_slide_left_tip_has_showed", false);
    }

    public static void setSlideLeftTipShowed(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_slide_left_tip_has_showed", true)
                .apply();
    }

    public static boolean hasSlidLeft(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_has_slide_left", false);
    }

    public static void setSlidLeft(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_has_slide_left", true)
                .apply();
    }

    /**
     * Returns the stored flag, or false if the key was never written.
     */
    public static boolean hasFollowedUser(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_has_follow_user", false);
    }

    public static boolean isFollowTipShowed(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_has_show_follow_tip", false);
    }

    public static void setFollowTipShowed(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_has_show_follow_tip", true)
                .apply();
    }

    /**
     * Stores the current wall-clock time in milliseconds; isSlideUpRecent compares it with the
     * time of the call.
     */
    public static void setSlideUpLastTime(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putLong("key_slide_up_last_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * The time > 0 check makes a missing key (default 0) count as not recent before any day
     * comparison. Otherwise the result is true only when the stored time and now fall on the same
     * day: a slide recorded this morning counts as recent until the day changes.
     */
    public static boolean isSlideUpRecent(@NonNull final Context context) {
        final long time = context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getLong("key_slide_up_last_time", 0L);
        return time > 0 && DateTimeUtils.isSameDay(time, System.currentTimeMillis());
    }

    /**
     * MediaDetailLauncher calls this on entry while tips are enabled, and isEnterStale reads the
     * value back.
     */
    public static void setEnterLastTime(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putLong("key_enter_last_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * True when the last recorded entry is not on today's date. Unlike isSlideUpRecent, there is
     * no positive-time guard, so with no record the default 0 is passed straight to isSameDay.
     */
    public static boolean isEnterStale(@NonNull final Context context) {
        final long time = context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getLong("key_enter_last_time", 0L);
        return !DateTimeUtils.isSameDay(time, System.currentTimeMillis());
    }

    public static boolean isSlideUpTipShowed(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_slide_up_tip_has_showed", false);
    }

    public static void setSlideUpTipShowed(@NonNull final Context context) {
        context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_slide_up_tip_has_showed", true)
                .apply();
    }

    /**
     * Private reader for the flag that setBackTipDialogShown writes; only shouldShowSlideTip uses
     * it.
     */
    private static boolean isBackTipDialogShown(@NonNull final Context context) {
        return context.getSharedPreferences("MediaDetailConfig", Context.MODE_PRIVATE)
                .getBoolean("key_has_show_back_tip_dialog", false);
    }
}
