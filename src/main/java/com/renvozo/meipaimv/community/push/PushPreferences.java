/*
 * Wraps a single private SharedPreferences file, always opened through the application context,
 * with a fixed key for each value. Reads fall back to defaults when a key was never written, was
 * removed or was cleared: 0, 0L, false, or true for the ringtone flag. Each setter makes its own
 * edit and apply(), so separate setters do not commit together and disk writes happen later.
 * saveRemindBean writes all six reminder values in one edit, and getRemindBean reads the same six
 * keys back.
 */
package com.renvozo.meipaimv.community.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.meipaimv.bean.RemindBean;

/**
 * What push left behind, kept in one preferences file: the last unread reminder (its counts and
 * time), the friends-feed hint, the launcher badge parts and the last seen notification
 * permission.
 */
public class PushPreferences {
    /**
     * All keys live in this file. Renaming the file or any key string leaves values saved before
     * the change unreadable.
     */
    private static final String FILE = "push_preferences";
    private static final String UNREAD_TIME = "unread_time";
    private static final String UNREAD_AT = "unread_at";
    private static final String UNREAD_COMMENT = "unread_comment";
    private static final String UNREAD_LIKE = "unread_like";
    private static final String UNREAD_FOLLOW = "unread_follow";
    private static final String UNREAD_FRIEND_FEED = "unread_friend_feed";
    private static final String FEED_USER_TYPE = "feed_user_type";
    private static final String UNREAD_FEED_USER_ID = "unread_feed_user_id";
    private static final String BADGE_USER_CENTER = "badge_user_center";
    private static final String BADGE_FRIENDS = "badge_friends";
    private static final String BADGE_TIMELINE_ADD = "badge_timeline_add";
    private static final String BADGE_EXCEPT_SCHEME = "badge_except_scheme";
    private static final String NOTIFICATION_PERMISSION = "notification_permission";
    private static final String PLAY_RINGTONE = "play_ringtone";

    private static SharedPreferences prefs(Context context) {
        // The application context makes the file the same whichever Activity or Service calls.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * After removal a read returns the default 0, which is the same as a stored zero.
     */
    private static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Keys that were never saved come back as 0, so a fresh install gives an empty reminder with
     * time 0.
     */
    public static RemindBean getRemindBean(Context context) {
        SharedPreferences sp = prefs(context);
        RemindBean bean = new RemindBean();
        bean.setTime(sp.getLong(UNREAD_TIME, 0L));
        bean.setAt(sp.getInt(UNREAD_AT, 0));
        bean.setComment(sp.getInt(UNREAD_COMMENT, 0));
        bean.setLike(sp.getInt(UNREAD_LIKE, 0));
        bean.setFollow(sp.getInt(UNREAD_FOLLOW, 0));
        bean.setFriendfeed(sp.getInt(UNREAD_FRIEND_FEED, 0));
        return bean;
    }

    public static void saveRemindBean(Context context, RemindBean bean) {
        // A null bean leaves the stored reminder unchanged.
        if (bean == null) {
            return;
        }
        prefs(context).edit()
                .putLong(UNREAD_TIME, bean.getTime())
                .putInt(UNREAD_AT, bean.getAt())
                .putInt(UNREAD_COMMENT, bean.getComment())
                .putInt(UNREAD_LIKE, bean.getLike())
                .putInt(UNREAD_FOLLOW, bean.getFollow())
                .putInt(UNREAD_FRIEND_FEED, bean.getFriendfeed())
                .apply();
    }

    /**
     * Time of the last saved reminder; an older or equal one is stale.
     */
    public static long getUnreadTimestamp(Context context) {
        // With nothing saved this is 0.
        return prefs(context).getLong(UNREAD_TIME, 0L);
    }

    public static void setUnreadAt(Context context, int count) {
        putInt(context, UNREAD_AT, count);
    }

    public static void setUnreadComment(Context context, int count) {
        putInt(context, UNREAD_COMMENT, count);
    }

    public static void setUnreadLike(Context context, int count) {
        putInt(context, UNREAD_LIKE, count);
    }

    public static void setUnreadFollow(Context context, int count) {
        putInt(context, UNREAD_FOLLOW, count);
    }

    /**
     * The clear methods remove their key and the set methods store a count; later reads give 0
     * either way.
     */
    public static void clearAtCount(Context context) {
        remove(context, UNREAD_AT);
    }

    public static void clearCommentCount(Context context) {
        remove(context, UNREAD_COMMENT);
    }

    public static void clearLikeCount(Context context) {
        remove(context, UNREAD_LIKE);
    }

    public static void clearFollowCount(Context context) {
        remove(context, UNREAD_FOLLOW);
    }

    public static int getUnreadFriendFeed(Context context) {
        return getInt(context, UNREAD_FRIEND_FEED);
    }

    public static void setUnreadFriendFeed(Context context, int count) {
        putInt(context, UNREAD_FRIEND_FEED, count);
    }

    /**
     * Stored here but never read by this class.
     */
    public static void setFeedUserType(Context context, int type) {
        putInt(context, FEED_USER_TYPE, type);
    }

    public static void setUnreadFeedUserId(Context context, long userId) {
        prefs(context).edit().putLong(UNREAD_FEED_USER_ID, userId).apply();
    }

    public static int getUsercenterBadgeCount(Context context) {
        return getInt(context, BADGE_USER_CENTER);
    }

    public static void setUsercenterBadgeCount(Context context, int count) {
        putInt(context, BADGE_USER_CENTER, count);
    }

    public static int getFriendsBadgeCount(Context context) {
        return getInt(context, BADGE_FRIENDS);
    }

    public static void setFriendsBadgeCount(Context context, int count) {
        putInt(context, BADGE_FRIENDS, count);
    }

    public static int getTimelineAddBadgeCount(Context context) {
        return getInt(context, BADGE_TIMELINE_ADD);
    }

    public static void setTimelineAddBadgeCount(Context context, int count) {
        putInt(context, BADGE_TIMELINE_ADD, count);
    }

    /**
     * Badge part of the pushes that open no message list.
     */
    public static int getExceptSchemeBadgeCount(Context context) {
        return getInt(context, BADGE_EXCEPT_SCHEME);
    }

    /**
     * Adds one and returns the new count.
     */
    public static int incrementExceptSchemeBadgeCount(Context context) {
        // Read, add one, then write. On an empty file the first call stores and returns 1; with 3
        // stored it returns 4.
        int count = getExceptSchemeBadgeCount(context) + 1;
        putInt(context, BADGE_EXCEPT_SCHEME, count);
        return count;
    }

    public static void resetExceptSchemeBadgeCount(Context context) {
        // Stores 0 instead of removing the key; reads give 0 either way.
        putInt(context, BADGE_EXCEPT_SCHEME, 0);
    }

    public static boolean getNotificationPermission(Context context) {
        // Reads false until setNotificationPermission has stored a value.
        return prefs(context).getBoolean(NOTIFICATION_PERMISSION, false);
    }

    public static void setNotificationPermission(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(NOTIFICATION_PERMISSION, enabled).apply();
    }

    /**
     * Push notifications ring and vibrate unless this was turned off.
     */
    public static boolean shouldPlayRingtone(Context context) {
        // Defaults to true, so ringing stays on until the key holds false.
        return prefs(context).getBoolean(PLAY_RINGTONE, true);
    }

    public static void clearAll(Context context) {
        // Removes every key, including badges, the permission flag and the ringtone flag, so every
        // getter returns its default afterwards.
        prefs(context).edit().clear().apply();
    }
}
