/*
 * Keeps the launcher icon badge in step with four counts persisted in PushPreferences: friends,
 * user center, scheme and timeline. Each method changes one or more of these counts and sends
 * their sum through Badger, raising negative inputs to zero. resetBadges cancels any armed alarm,
 * clears the scheme and timeline counts and sets timingPending. startBadgeTiming then arms a
 * one-day alarm to BadgeReceiver only while that flag is set, and clears it once armed, so
 * repeated calls set one alarm per reset. Several entry points do nothing when push is off in
 * settings or system notifications are disabled.
 */
package com.renvozo.meipaimv.community.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.leethink.badger.Badger;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.SettingConfig;

/**
 * 桌面Badge通知管理类
 */
public class BadgeManager {

	/**
	 * 各页面关于桌面badge的共享字段.
	 */
	private static boolean suppressBadge = false;
	/**
	 * 用于控制定时取消全局badge
	 */
	private static boolean timingPending = false;
	/**
	 * 设置“个人中心” 消息badge,成功后要显示更改后的badge
	 */
	public static void setUserCenterBadge(Context context, int countOfBadge) {
		// Nothing is stored or shown when push or system notifications are off.
		if (context == null || !isNotificationEnabled(context))
			return;
		Debug.i("MTBadge", "setUserCenterTabBadgeCount:" + countOfBadge);
		// 如果有变化，发送全局badge变化并持久化badge值
		if (PushPreferences.getUsercenterBadgeCount(context) != countOfBadge) {
			// 避免负数badge，统一修改badge为0
			if (countOfBadge < 0) {
				// The change check uses the raw value, so a stored 0 against an input of -2 still
				// passes and writes 0 again.
				countOfBadge = 0;
			}
			// Total example: scheme 1 + friends 2 + new user-center 3 + timeline 6 gives a badge
			// of 12.
			Context context2 = context.getApplicationContext();
			PushPreferences.setUsercenterBadgeCount(context2, countOfBadge);
			// 更新并显示badge
			int totalBadge = PushPreferences.getExceptSchemeBadgeCount(context2)
					+ PushPreferences.getFriendsBadgeCount(context2)
							+ countOfBadge
					+ PushPreferences
							.getTimelineAddBadgeCount(context2);
			Badger.sendBadgeNumber(context2, null, 0, 1, totalBadge);
		}
	}

	/**
	 * 提供用于发送全局通知消息的方法,通知至桌面
	 * 
	 * @param context
	 * @param countOfUser
	 * @param countOfPerson
	 * @param countOfScheme
	 */
	public static void updateBadgeCounts(Context context, int countOfUser, int countOfPerson, boolean countOfScheme) {
		// There is no notification check here, which lets resetBadges zero the counts after
		// permission is lost.
		if (context == null) {
			return;
		}
		Context context2 = context.getApplicationContext();
		if (countOfUser < 0) {
			countOfUser = 0;
		}
		if (countOfPerson < 0) {
			countOfPerson = 0;
		}
		// Both counts are overwritten unconditionally, even when unchanged.
		PushPreferences.setFriendsBadgeCount(context2, countOfUser);
		PushPreferences.setUsercenterBadgeCount(context2, countOfPerson);
		// Example: user 2, person 3, stored scheme 1, timeline 0 gives 6.
		int totalBadge = countOfUser + countOfPerson + PushPreferences.getExceptSchemeBadgeCount(context2) + PushPreferences.getTimelineAddBadgeCount(context2);
		if(countOfScheme) {
			PushPreferences.incrementExceptSchemeBadgeCount(context2);
			// The total was summed before the increment, so it is raised by one to include the new
			// scheme count: 6 becomes 7 in the example.
			totalBadge++;
		}
		Badger.sendBadgeNumber(context2, null, 0, 1, totalBadge);
	}

	/**
	 * 设置suppressBadge字段，该字段全局共享.
	 * 
	 * @param flag
	 */
	public static void setSuppressBadge(boolean flag) {
		suppressBadge = flag;
	}

	public static boolean isNotificationEnabled(Context context) {
		// Both the app's own push setting and the system notification switch must be on.
		return SettingConfig.canPush(context) 
				&& NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	public static void refreshBadge(Context context) {
		if (context != null && isNotificationEnabled(context)) {
			Context context2 = context.getApplicationContext();
			// The scheme term is the result of incrementExceptSchemeBadgeCount, so each refresh
			// also advances that stored count.
			Badger.sendBadgeNumber(
					context2,
					null,
					0,
					1,
					PushPreferences.getFriendsBadgeCount(context2)
							+ PushPreferences.getUsercenterBadgeCount(context2)
							+ PushPreferences
									.incrementExceptSchemeBadgeCount(context2)
							+ PushPreferences
									.getTimelineAddBadgeCount(context2));
		}
	}

	/**
	 * 将时间线badge计数设为6并刷新桌面badge
	 */
	public static void updateMessageBadge(Context context) {
		if (context != null && isNotificationEnabled(context)){
			Context context2 = context.getApplicationContext();
			// The timeline count is fixed at 6, and the sum below adds the constant rather than
			// reading it back.
			PushPreferences.setTimelineAddBadgeCount(context2, 6);
			Badger.sendBadgeNumber(
					context2,
					null,
					0,
					0,
					PushPreferences.getExceptSchemeBadgeCount(context2)
							+ PushPreferences.getFriendsBadgeCount(context2)
							+ PushPreferences.getUsercenterBadgeCount(context2)
							+ 6);
		}
	}

	/**
	 * 开始badge定时,一天后触发BadgeReceiver
	 * 
	 * @param context
	 */
	synchronized public static void startBadgeTiming(Context context) {
		// Proceeds only while timingPending is set, which resetBadges does; synchronized so two
		// concurrent calls cannot both see the flag and arm two alarms.
		if (context == null || !timingPending || !isNotificationEnabled(context))
			return;
		Debug.i("MTBadge", "startBadgeTiming");
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Request code 2042 and the BadgeReceiver intent must match cancelBadgeTiming so that its
		// cancel finds this same PendingIntent.
		PendingIntent badgeIntent = PendingIntent.getBroadcast(context, 2042,
				new Intent(context, BadgeReceiver.class), 0);
		// RTC_WAKEUP fires at wall-clock now plus one day, waking the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				badgeIntent);
		// Later calls return early until the next resetBadges sets the flag again.
		timingPending = false;
	}

    /**
     * 重置badge定时及部分badge计数,并同步通知权限状态
     */
    public static void resetBadges(Context context) {
        if(context == null)
            return;
        Context context2 = context.getApplicationContext();
        Debug.i("MTBadge",
                "isNotificationPermissionOn(context):"+NotificationManagerCompat.from(context2)
                        .areNotificationsEnabled());
        // flag is the permission state stored last time; notifyPermission is the current state.
        boolean flag = PushPreferences.getNotificationPermission(context2);
        boolean notifyPermission = isNotificationEnabled(context2);
        // Skipped only when notifications were off before and are still off.
        if(flag || notifyPermission) {
            Debug.i("MTBadge", "resetTimingAndContentTypeBadge");
            // Must run before timingPending is set to true, because cancelBadgeTiming returns
            // while that flag is set; so it only cancels when an alarm was armed since the last
            // reset.
            cancelBadgeTiming(context2);
            clearFollowBadge(context2);
            clearAtBadge(context2);
            timingPending = true;
            // Permission lost since last time: friends and user-center counts drop to 0 and false
            // is stored, so the next reset with it still off is skipped.
            if(flag && !notifyPermission) {
                updateBadgeCounts(context2, 0, 0, false);
                PushPreferences.setNotificationPermission(context2, false);
            } else if(!flag && notifyPermission) {
                // Permission newly granted: true is stored so later resets see it as the previous
                // state.
                PushPreferences.setNotificationPermission(context2, true);
            }
        }
    }

    /**
     * 清除At标记
     */
    private static void clearAtBadge(Context context) {
        // An early return when the count is already 0 avoids a needless badge send.
        if(context == null || PushPreferences.getExceptSchemeBadgeCount(context) == 0)
            return;
        Context context2 = context.getApplicationContext();
        PushPreferences.resetExceptSchemeBadgeCount(context2);
        // The scheme term is left out because it was just reset.
        int totalBadge = PushPreferences.getFriendsBadgeCount(context2)
                        + PushPreferences.getUsercenterBadgeCount(context2)
                        + PushPreferences.getTimelineAddBadgeCount(context2);
        Badger.sendBadgeNumber(context2, null, 0, 0, totalBadge);
    }

    private static void clearFollowBadge(Context context){
        // Same early return when the timeline count is already 0; the total sent below sums only
        // the friends and user-center counts.
        if(context == null || PushPreferences.getTimelineAddBadgeCount(context) == 0)
            return;
        Context appContext = context.getApplicationContext();
        PushPreferences.setTimelineAddBadgeCount(appContext, 0);
        int totalBadge = PushPreferences.getFriendsBadgeCount(appContext)
                + PushPreferences.getUsercenterBadgeCount(appContext);
        Badger.sendBadgeNumber(appContext, null, 0, 0, totalBadge);
    }



    // 取消badge定时
	private static void cancelBadgeTiming(Context context) {
		// Returns while timingPending is true, meaning no alarm has been armed since the last
		// reset.
		if (context == null || timingPending)
			return;
		Debug.i("MTBadge", "cancelBadgeTiming");
		PendingIntent badgeIntent = PendingIntent.getBroadcast(context, 2042,
				new Intent(context, BadgeReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(badgeIntent);
	}
}
