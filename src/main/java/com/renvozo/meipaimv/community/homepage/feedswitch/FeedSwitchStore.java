/*
 * Persists one feed switch state per account kind in HomepagePrefs. Each state is a JSON string
 * under "master_key" or "guest_key", holding an on flag and a save time in seconds. The JSON field
 * names also differ by kind, so saveState and readState must choose the same three keys for a
 * record to be read back.
 */
package com.renvozo.meipaimv.community.homepage.feedswitch;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.community.homepage.util.HomepagePrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FeedSwitchStore
 * <br>
 * Feed开关状态的缓存存储
 *
 */
public class FeedSwitchStore {
    /**
     * 读取主账号/客态账号状态缓存
     *
     * @return 返回{@link FeedSwitchState}对象保存当前其中一个账号的Feed开关状态。
     * 若无缓存或解析失败，返回null。
     */
    @Nullable
    public FeedSwitchState readState(boolean isMasterAccount) {
        String accountDirKey = isMasterAccount ? "master_key" : "guest_key";
        String keyEnabled = isMasterAccount ? "master_open" : "guest_open";
        String keyActionTime = isMasterAccount ? "master_open_time" : "guest_open_time";

        FeedSwitchState state = null;
        String json = HomepagePrefs.getPrefs().getString(accountDirKey, "");
        // An absent or empty entry, invalid JSON, or a missing or mistyped field all give null,
        // which FeedSwitchManager treats as no stored state.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                boolean enabled = obj.getBoolean(keyEnabled);
                long timestamp = obj.getLong(keyActionTime);
                state = new FeedSwitchState(enabled, timestamp);
            } catch (JSONException e) {
            }
        }
        return state;
    }

    /**
     * 保存主账号/客态账号状态缓存
     *
     * @param isMasterAccount 是否是主账号
     * @param enable          是否开启开关
     * @param timestamp       记录的时间(秒)
     */
    public void saveState(boolean isMasterAccount, boolean enable, long timestamp) {
        SharedPreferences.Editor editor = HomepagePrefs.getPrefs().edit();
        String accountDirKey = isMasterAccount ? "master_key" : "guest_key";
        String keyEnabled = isMasterAccount ? "master_open" : "guest_open";
        String keyActionTime = isMasterAccount ? "master_open_time" : "guest_open_time";

        JSONObject obj = new JSONObject();
        try {
            obj.put(keyEnabled, enable);
            obj.put(keyActionTime, timestamp);
            editor.putString(accountDirKey, obj.toString());
            // commit writes synchronously, so a read right after onSwitchChanged sees the new
            // value. If building the JSON throws, nothing is written.
            editor.commit();
        } catch (JSONException e) {
        }
    }
}
