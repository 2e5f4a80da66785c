/*
 * Sends one illegal_sign event through MobclickAgent with the app's channel id, version code and
 * signature MD5, and does nothing for a null context.
 */
package com.renvozo.meipaimv.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 监控签名是否合法
 */
public abstract class IllegalSignReporter {

    /**
     * 上报非法签名
     */
    public static final void reportIllegalSign(final Context context) {
        if (context != null) {
            try {
                final String channelId = AppUtils.getChannelId();
                final int versionCode = AppUtils.getVersionCode();
                Map<String, String> map = new HashMap<String, String>();
                // Channel and md5 are added only when non-empty, while the version code is always
                // added, so the map holds one to three entries.
                if (!TextUtils.isEmpty(channelId)) {
                    map.put("channel", channelId);
                }
                map.put("verionCode", String.valueOf(versionCode));
                String md5 = AppUtils.getSignMd5();
                if (!TextUtils.isEmpty(md5)) {
                    map.put("md5", md5);
                }
                MobclickAgent.onEvent(context, "illegal_sign", map);
            } catch (Exception e) {
                // Any failure while collecting values or sending is passed to Debug.c and not
                // rethrown.
                Debug.c(e);
            }
        }
    }
}
