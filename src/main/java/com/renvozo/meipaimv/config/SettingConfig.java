/*
 * Persists user and app settings as individual keys in the setting_config preferences file, with
 * the block-detection switch kept in a separate TestSettingConfig file. Each getter reads its key
 * with a fixed default when the key is absent, and each setter writes with apply(). Auto play is
 * the only setting also cached in a static field, so reads after the first skip the preferences
 * lookup. isAutoPlayEnabled additionally requires a network connection.
 */
package com.renvozo.meipaimv.config;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;

public class SettingConfig {

    private static final String SHARE_NAME = "setting_config";
    private static final String KEY_AUTO_PLAY = "autoPlay";

    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_APP_VERSION_SHOW_COUNT = "app_version_show_count";

    /**
     * Null means not yet loaded. It is filled on the first getAutoPlay call or by setAutoPlay, and
     * after that it is returned without touching preferences.
     */
    private static Boolean autoPlayCache;
    private static final String TEST_SHARE_NAME = "TestSettingConfig";
    private static final String KEY_BLOCK_CANARY = "key_block_canary";

    /**
     * 保存是否自动播放
     *
     */
    public static final void setAutoPlay(Context context, boolean pAutoPlay) {
        // The cache is updated first, so a getAutoPlay call right after this returns the new value
        // even before apply() finishes writing.
        autoPlayCache = pAutoPlay;
        context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_AUTO_PLAY, pAutoPlay).apply();
    }

    /**
     * 保存应用版本号
     *
     */
    public static final void setAppVersion(int version) {
        BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)
                .edit().putInt(KEY_APP_VERSION, version).apply();
    }

    /**
     * 获取应用版本号
     */
    public static final int getAppVersion() {
        // Returns 0 when no version has been stored.
        return BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_APP_VERSION, 0);
    }

    /**
     * 保存应用版本号显示次数
     */
    public static final void setAppVersionShowCount(int showCount) {
        BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)
                .edit().putInt(KEY_APP_VERSION_SHOW_COUNT, showCount).apply();
    }

    /**
     * 获取应用版本号显示次数
     */
    public static final int getAppVersionShowCount() {
        // Reads 0 until setAppVersionShowCount stores a value.
        return BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_APP_VERSION_SHOW_COUNT, 0);
    }

    /*
     * 打开和关闭推送提示
     */
    private static final String KEY_CAN_PUSH = "canPush";

    /**
     * 保存是否允许推送
     *
     */
    public static final void setCanPush(Context context, boolean pCanPush) {
        context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_CAN_PUSH, pCanPush).apply();
    }

    /**
     * 是否允许推送
     *
     */
    public static final boolean canPush(Context context) {
        // Push is allowed by default: this returns true when the key has never been written.
        return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getBoolean(
                KEY_CAN_PUSH, true);
    }

    /**
     * 获取是否显示新版的引导信息
     *
     */
    public static final boolean hasBetaTips() {
        // True only for a stored count above 0; storing 0 or a negative count, or never storing
        // one, gives false.
        return BaseApplication.getApplication().getSharedPreferences(SHARE_NAME,
                Context.MODE_PRIVATE).getInt("beta_tips_count_new", 0) > 0;
    }

    /**
     * 设置显示新版引导信息的次数
     *
     */
    public static final void setBetaTipsCount(int count) {
        // Stores the count that hasBetaTips compares against zero.
        BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit()
                .putInt("beta_tips_count_new", count).apply();
    }


    /**
     * 是否开启卡慢检测
     */
    public static final boolean isBlockCanary() {
        // Kept in the separate TestSettingConfig file, and on by default when unset.
        return BaseApplication.getApplication()
                .getSharedPreferences(TEST_SHARE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_BLOCK_CANARY, true);
    }

    public static int getFixedOne() {
        return 1;
    }

    /**
     * 设置是否开启卡慢检测
     */
    public static void setBlockCanary(boolean pBlockCanary) {
        BaseApplication.getApplication()
                .getSharedPreferences(TEST_SHARE_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_BLOCK_CANARY, pBlockCanary).apply();
    }

    /**
     * 自动播放的对外接口
     * 没有网络的情况下不自动播放
     *
     */
    public static boolean isAutoPlayEnabled() {
        // Offline, this returns false without reading the setting. Online, it returns the cached
        // or stored auto-play value, which defaults to true.
        Context context = BaseApplication.getApplication();
        if (NetworkUtils.isNetworkAvailable(context)) {
            return SettingConfig.getAutoPlay(context);
        }
        return false;
    }

    /**
     * 获取是否自动播放
     */
    public static boolean getAutoPlay(Context context) {
        if (autoPlayCache == null) {
            // Defaults to true when the key is absent, and the result is cached for all later
            // calls.
            autoPlayCache = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)
                    .getBoolean(KEY_AUTO_PLAY, true);

        }
        return autoPlayCache;
    }

    private final static String KEY_ROLL_FRIEND_ADDRESS_TIMESTAMP = "roll_friend_address_timestamp";

    public static void setRollFriendAddressTimestamp(String rollFriendAddressTimestamp) {
        // Writes the given string as-is; a null value passed to putString removes the key.
        BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ROLL_FRIEND_ADDRESS_TIMESTAMP, rollFriendAddressTimestamp).apply();
    }

    private final static String KEY_ROLL_FRIEND_HISTORY_INFO = "roll_friend_history_info";

    public static void setRollFriendHistoryInfo(String info) {
        BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ROLL_FRIEND_HISTORY_INFO, info).apply();
    }

    private static final String KEY_SEARCH_UNITY_HISTORY_INFO = "search_unity_history_info";

    public static void setSearchUnityHistoryInfo(String info) {
        BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit()
                .putString(SettingConfig.KEY_SEARCH_UNITY_HISTORY_INFO, info)
                .apply();
    }

    public static String getSearchUnityHistoryInfo() {
        // Returns the string "-1" rather than null when nothing has been saved.
        return BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)
                .getString(SettingConfig.KEY_SEARCH_UNITY_HISTORY_INFO, "-1");
    }

    private static final String KEY_USER_INFO_ID = "user_info_id";
    private static final String KEY_LOGIN_SNS_TYPE = "login_sns_type";

    public static void setUserInfoId(String id) {
        // The user ID and the login type are separate keys, so callers set each one independently.
        BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER_INFO_ID, id).apply();
    }

    public static void setLoginSnsType(String type) {
        BaseApplication.getApplication().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LOGIN_SNS_TYPE, type).apply();
    }
}
