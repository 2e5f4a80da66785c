/*
 * Decides when to ask the user to turn on push and system notifications, and shows the request as
 * one confirm dialog. Most entry points follow one path: return on a missing or finishing page,
 * apply the weekly limit in canShowTips, skip when the push switch and system notifications are
 * both on, persist the prompt time, then dismiss any dialog under the shared tag and show a new
 * one. canShowTips stores the current time in lastPromptTime, which saveLastPromptTime later
 * persists, so they must run in that order. The media-play counters are static and last only for
 * the process.
 */
package com.renvozo.meipaimv.community.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.preferences.SharedPreferencesUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.push.PushHelper;
import com.renvozo.meipaimv.community.settings.CommonSettingsActivity;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.pushkit.PushKitHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * 通知栏提示工具类
 */
public class NotificationTips {

    private static final String TIPS_COUNT_CONFIG = "NOTIFICATION_TABLE_MESSAGE_CONFIG";
    /**
     * Indexed together with tipsMessageIds by the index given to showTipsOnce, so both arrays must
     * keep the same length and order. 0 to 3 select like, comment, at and message; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] tipsCountKeys = {
            "like_notification_opened_tips_count",
            "comment_notification_opened_tips_count",
            "at_notification_opened_tips_count",
            "message_notification_opened_tips_count"
    };
    private static final int[] tipsMessageIds = {
            R.string.notification_enabled_tips_dialog_msg_like,
            R.string.notification_enabled_tips_dialog_msg_comment,
            R.string.notification_enabled_tips_dialog_msg_at,
            R.string.notification_enabled_tips_dialog_msg_message
    };
    private static final int MAX_TIPS_COUNT = 2;//提示前需记录的播放素材数
    private static final String CONFIG_NAME = "NOTIFICATION_TABLE_CONFIG";
    private static final String PREFERENCES_LAST_NOTIFICATION_TIME = "PREFERENCES_LAST_NOTIFICATION_TIME";
    private static final String FOLLOW_TIPS_COUNT_KEY = "follow_notification_opened_tips_count";
    private static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;
    /**
     * The int product 30*24*60*60 is 2,592,000. Multiplying by the long 1000L gives 2,592,000,000
     * ms, which is past the int range, so the L is required.
     */
    private static final long THIRTY_DAY = 30 * 24 * 60 * 60 * 1000L;
    private static final String DAY_CONFIG = "NOTIFICATION_TABLE_30Day_CONFIG";
    private static final String LAST_CHECK_OPEN_APP_DATE = "LAST_CHECK_OPEN_APP_DATE";

    /**
     * Every canShowTips call sets this to the current time, and saveLastPromptTime writes it out.
     * showFollowTips also uses it to pick the day of its counter.
     */
    private static long lastPromptTime = 0L;

    /**
     * promptCount and recentMediaIds hold the first two media played far enough in this process.
     * Once mediaPlayPrompted is set, the media tip is blocked.
     */
    private static int promptCount = 0;
    private static boolean mediaPlayPrompted = false;
    private static long[] recentMediaIds = new long[2];

    /**
     * 距上次启动app超过30天，且未打开推送开关或系统通知权限时，
     * 弹窗引导开启通知栏推送
     */
    public static void showOpenAppReminder(final int startPageIndex, FragmentManager fm) {

        if (fm == null) {
            return;
        }
        final long currentTime = System.currentTimeMillis();
        // The default is now when nothing is stored, so the first call computes now + 30 days <
        // now, which is false, and only stores the time.
        final boolean isShowTips = SharedPreferencesUtils
                .getLong(DAY_CONFIG, LAST_CHECK_OPEN_APP_DATE, currentTime) +
                THIRTY_DAY < currentTime;

        // Written on every call, after the read above, so the 30-day gap runs from the last call
        // of this method, not from the last dialog.
        SharedPreferencesUtils.putLong(DAY_CONFIG, LAST_CHECK_OPEN_APP_DATE, currentTime);

        if (startPageIndex != 1 && canShowTips()) {

            final boolean canPush = SettingConfig.canPush(BaseApplication.getApplication());
            final boolean notificationEnabled = isNotificationEnabled(BaseApplication.getApplication());

            if ((!canPush || !notificationEnabled) && isShowTips) {

                // 保存提示时间
                saveLastPromptTime();

                // 显示提示对话框
                final CommonAlertDialogFragment alertDialog = (CommonAlertDialogFragment) fm
                        .findFragmentByTag("notification_enabled_tips_dialog");

                // Dismissing any dialog under the same tag first keeps at most one of these
                // dialogs on screen.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                new CommonAlertDialogFragment.AlertDialogBuilder(BaseApplication.getApplication())
                        .setMessage(R.string.notification_enabled_tips_dialog_msg_open_app_after_30day)
                        .setPositiveButton(R.string.notification_enabled_tips_dialog_btn_open_app_after_30day_ok, new CommonAlertDialogFragment.ButtonClickListener() {
                            @Override
                            public void onClick(int requestCode) {
                                openNotificationSettings(notificationEnabled, canPush);
                            }
                        })
                        .setNegativeButton(R.string.notification_enabled_tips_dialog_btn_open_app_after_30day_cancel, null)
                        .setCancelable(false)
                        .create().show(fm, "notification_enabled_tips_dialog");
            }
        }
    }

    /**
     * 显示点赞提示
     */
    public static void showLikedTips(Activity activity, FragmentManager fm) {

        // 显示提示
        showTipsByResource(activity, fm, R.string.notification_enabled_tips_dialog_msg_liked);
    }

    /**
     * 显示提示一次,此次不再提示
     */
    public static void showTipsOnce(Activity activity, FragmentManager fm, int index) {

        if (activity == null || activity.isFinishing() || fm == null) {
            return;
        }

        if (!canShowTips()) {
            return;
        }

        // The flag is persisted per index and set below before the dialog shows, so each of the
        // four tips appears at most once, even if showing it fails, unless the stored flag is
        // cleared.
        if (SharedPreferencesUtils.getBoolean(TIPS_COUNT_CONFIG, tipsCountKeys[index], false)) {
            return;
        }

        // 判断推送开关是否打开
        final boolean canPush = SettingConfig.canPush(activity);
        // 判断系统通知是否打开
        final boolean notificationEnabled = isNotificationEnabled(activity);
        // 如果推送开关和系统通知都打开，则不提示
        if (canPush && notificationEnabled) {
            return;
        }

        // 保存提示时间
        saveLastPromptTime();

        // 标记已提示，之后不再显示
        SharedPreferencesUtils.putBoolean(TIPS_COUNT_CONFIG, tipsCountKeys[index], true);

        // 显示提示对话框
        showTipsDialog(activity, fm, activity.getResources().getString(tipsMessageIds[index]), notificationEnabled, canPush);
    }

    /**
     * 显示提示对话框
     */
    private static void showTipsDialog(Activity activity, FragmentManager fm, String message, final boolean notificationEnabled, final boolean canPush) {

        if (activity == null || activity.isFinishing() || fm == null) {
            return;
        }

        // 显示提示对话框
        final CommonAlertDialogFragment alertDialog = (CommonAlertDialogFragment) fm
                .findFragmentByTag("notification_enabled_tips_dialog");

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // The builder gets the Application context; the dialog is attached through fm.
        new CommonAlertDialogFragment.AlertDialogBuilder(BaseApplication.getApplication())
                .setMessage(message)
                .setPositiveButton(R.string.button_sure, new CommonAlertDialogFragment.ButtonClickListener() {
                    @Override
                    public void onClick(int requestCode) {
                        openNotificationSettings(notificationEnabled, canPush);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null).create()
                .show(fm, "notification_enabled_tips_dialog");
    }

    /**
     * 在新设备登录首页时，弹窗提示通知栏开关
     */
    public static void showNewDeviceTips(FragmentManager fm) {

        if (fm == null) {
            return;
        }

        // Unlike the other tips, this path skips the weekly limit and saves no prompt time, so it
        // neither waits for the other prompts nor delays them.
        Context context = BaseApplication.getApplication();

        // 判断推送开关是否打开
        final boolean canPush = SettingConfig.canPush(context);
        // 判断系统通知是否打开
        final boolean notificationEnabled = isNotificationEnabled(context);
        // 如果推送开关和系统通知都打开，则不提示
        if (canPush && notificationEnabled) {
            return;
        }

        // 显示提示对话框
        final CommonAlertDialogFragment alertDialog = (CommonAlertDialogFragment) fm
                .findFragmentByTag("notification_enabled_tips_dialog");

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        new CommonAlertDialogFragment.AlertDialogBuilder(BaseApplication.getApplication())
                .setTitle(R.string.open_notification_new_device_title)
                .setMessage(R.string.open_notification_new_device_content)
                .setPositiveButton(R.string.open_notification_new_device_ok, new CommonAlertDialogFragment.ButtonClickListener() {
                    @Override
                    public void onClick(int requestCode) {
                        openNotificationSettings(notificationEnabled, canPush);
                    }
                })
                .setNegativeButton(R.string.open_notification_new_device_cancel, null)
                .setCancelable(false)
                .create()
                .show(fm, "notification_enabled_tips_dialog");
    }

    /**
     * 是否可以显示提示 （超过一周显示一次）
     */
    private static boolean canShowTips() {

        // A stored time of 0, meaning none saved, allows a prompt. Otherwise a week must have
        // passed: if the last save was at T, a call at T + 6 days returns false and one at exactly
        // T + 7 days returns true, since the test is >=. Every call also overwrites lastPromptTime
        // with now, even when it returns false.
        boolean isShowTips = false;

        // 保存当前提示时间
        lastPromptTime = System.currentTimeMillis();

        // 读取最后一次提示的时间
        long lastPromptedTime = SharedPreferencesUtils.getLong(CONFIG_NAME,
                PREFERENCES_LAST_NOTIFICATION_TIME, 0L);

        // 超过一周显示一次
        if (lastPromptedTime == 0 || lastPromptTime >= lastPromptedTime + ONE_WEEK) {
            isShowTips = true;
        }

        return isShowTips;
    }

    /**
     * 显示播放视频提示
     */
    public static boolean showMediaPlayTips(Activity activity, FragmentManager fm,
                                            MediaBean media, int playTime, boolean isPlayComplete) {

        if (activity == null || activity.isFinishing() || fm == null) {
            return false;
        }

        // Checked before the media bookkeeping, so no plays are counted within a week of the last
        // prompt.
        if (!canShowTips()) {
            return false;
        }

        // 素材提示只显示一次
        if (mediaPlayPrompted) {
            return false;
        }

        if (media == null || media.getId() == null) {
            return false;
        }

        // 素材ID
        final long mediaId = media.getId();

        // 素材时长(单位：毫秒)
        int mediaDuration = media.getTime() == null ? 0 : media.getTime() * 1000;

        // 素材提示时间（毫秒）
        final int promptTime = Math.min((int) (0.75f * mediaDuration), 45 * 1000);

        // 判断素材ID是否是最近播放过的（过去的两个视频）
        for (int i = 0; i < 2; i++) {

            // 如果是最近两个播放过的素材，则不显示
            if (recentMediaIds[i] == mediaId) {
                // A media already recorded in recentMediaIds never counts twice and never triggers
                // the tip.
                return false;
            }
        }

        // 如果还没有播放第三个素材
        if (promptCount < MAX_TIPS_COUNT) {

            // 如果播放时间没有达到提示时间且不是播放完成，则不更新最近素材ID
            if (playTime < promptTime && !isPlayComplete) {
                // promptTime is three quarters of the duration, capped at 45 s, with getTime()
                // read as seconds. A 40 s media needs 30,000 ms of play and a 100 s media needs
                // 45,000 ms; a completed play counts at any point.
                return false;
            }

            // 更新最近素材ID
            recentMediaIds[promptCount] = mediaId;
            // The first two qualifying plays fill slots 0 and 1 and are only counted; neither
            // shows the tip.
            promptCount++;

            return false;
        }

        // 不是播放完成，则不显示
        if (!isPlayComplete || promptCount < MAX_TIPS_COUNT) {
            // From the third distinct media on, only a completed play can show the tip.
            return false;
        }

        // 判断推送开关是否打开
        final boolean canPush = SettingConfig.canPush(activity);
        // 判断系统通知是否打开
        final boolean notificationEnabled = isNotificationEnabled(activity);
        // 如果推送开关和系统通知都打开，则不提示
        if (canPush && notificationEnabled) {
            return false;
        }

        // 确保只显示一次
        mediaPlayPrompted = true;

        // 保存提示时间
        saveLastPromptTime();

        // 显示提示对话框
        showTipsDialog(activity, fm, activity.getString(R.string.notification_enabled_tips_dialog_msg_media_play), notificationEnabled, canPush);

        // Returns true only when the dialog was requested; every other path returns false.
        return true;
    }

    /**
     * 获取系统通知权限是否打开
     */
    public static boolean isNotificationEnabled(Context context) {

        return PushKitHelper.isNotificationEnabled(context);
    }

    private static void saveLastPromptTime() {

        // clearTable is called on the CONFIG_NAME table, the same table that holds showFollowTips'
        // per-day counters, before the time is written back.
        SharedPreferencesUtils.clearTable(CONFIG_NAME);
        // A value of 0 or less means canShowTips has not run in this process, so the current time
        // is used.
        if (lastPromptTime <= 0L) {
            lastPromptTime = System.currentTimeMillis();
        }
        SharedPreferencesUtils.putLong(CONFIG_NAME,
                PREFERENCES_LAST_NOTIFICATION_TIME, lastPromptTime);
    }

    /**
     * Closes the notification tips dialog if one shows, e.g. when its page goes away.
     */
    public static void dismissTips(Activity activity, FragmentManager fm) {
        // The activity is only null-checked, so this also runs for a finishing page.
        if (activity == null || fm == null) {
            return;
        }
        final CommonAlertDialogFragment alertDialog = (CommonAlertDialogFragment) fm
                .findFragmentByTag("notification_enabled_tips_dialog");
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * 显示评论提示
     */

    public static void showCommentTips(Activity activity, FragmentManager fm) {

        // 显示提示
        showTipsByResource(activity, fm, R.string.notification_enabled_tips_dialog_msg_media_comment);
    }

    /**
     * Shared path for the like and comment tips. The weekly limit and switch checks apply, but
     * unlike showTipsOnce there is no per-tip flag, so each tip may show again a week later.
     */
    private static void showTipsByResource(Activity activity, FragmentManager fm, int resId) {

        if (activity == null || activity.isFinishing() || fm == null) {
            return;
        }

        if (!canShowTips()) {
            return;
        }

        // 判断推送开关是否打开
        final boolean canPush = SettingConfig.canPush(activity);
        // 判断系统通知是否打开
        final boolean notificationEnabled = isNotificationEnabled(activity);
        // 如果推送开关和系统通知都打开，则不提示
        if (canPush && notificationEnabled) {
            return;
        }

        // 保存提示时间
        saveLastPromptTime();

        // 显示提示对话框
        showTipsDialog(activity, fm, activity.getResources().getString(resId), notificationEnabled, canPush);
    }


    /**
     * 打开通知设置
     */
    private static void openNotificationSettings(boolean notificationEnabled, boolean canPush) {
        // This is the Application context, so the activities started below need
        // FLAG_ACTIVITY_NEW_TASK.
        final Context context = BaseApplication.getApplication();
        if (!notificationEnabled) {//系统通知开关被关闭时，打开系统通知设置
            if (!canPush) {//系统通知开关和推送开关都未打开时，先打开推送开关
                // Turns the local push switch on and reports it to the server before the system
                // settings screen opens.
                SettingConfig.setCanPush(context, true);
                // 通知服务端
                PushHelper.setNewMessageSwitch(true);
            }
            NotificationSettingsOpener.openSettings(BaseApplication.getApplication());
        } else {//否则，跳转设置页面
            // Every caller shows the dialog only when push or system notifications are off, so
            // this branch means notifications are on and push is off, and it opens
            // CommonSettingsActivity.
            Intent intent = new Intent(context, CommonSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 显示关注提示
     */
    public static void showFollowTips(Activity activity, FragmentManager fm) {

        if (activity == null || activity.isFinishing() || fm == null) {
            return;
        }

        if (!canShowTips()) {
            return;
        }

        // 判断推送开关是否打开
        final boolean canPush = SettingConfig.canPush(activity);
        // 判断系统通知是否打开
        final boolean notificationEnabled = isNotificationEnabled(activity);
        // 如果推送开关和系统通知都打开，则不提示
        if (canPush && notificationEnabled) {
            return;
        }

        // 每日前两次只记录次数，之后才显示提示
        final Calendar calendar = Calendar.getInstance();
        // The day comes from lastPromptTime, which canShowTips set to now just above; the current
        // time is the fallback.
        calendar.setTimeInMillis((lastPromptTime > 0) ? lastPromptTime : System.currentTimeMillis());
        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the + 1. The key reads
        // FOLLOW_TIPS_COUNT_KEY_<year>_<month>_<day>, formatted in the default locale.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int dayOfMonth = calendar.get(Calendar.DATE);
        final String configKey = String.format(Locale.getDefault(), "%s_%d_%d_%d", FOLLOW_TIPS_COUNT_KEY, year, month, dayOfMonth);
        final int oldPromptCount = SharedPreferencesUtils.getInt(CONFIG_NAME, configKey, 0);
        // The first two qualifying calls of a day only raise the count, from 0 to 1 and from 1 to
        // 2; the third shows the dialog.
        if (oldPromptCount < 2) {
            SharedPreferencesUtils.putInt(CONFIG_NAME, configKey, oldPromptCount + 1);
            return;
        }

        // 保存提示时间
        saveLastPromptTime();

        // 显示提示对话框
        showTipsDialog(activity, fm, activity.getResources().getString(R.string.notification_enabled_tips_dialog_msg_follow), notificationEnabled, canPush);
    }

}
