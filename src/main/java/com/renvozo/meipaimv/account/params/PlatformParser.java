package com.renvozo.meipaimv.account.params;

import com.renvozo.library.account.bean.AccountSdkPlatform;

/**
 * 平台名转换为 {@link AccountSdkPlatform}
 */
public class PlatformParser {

    /**
     * Takes the platform's key ("weibo", "weixin", ...) or its name, ignoring case; null when
     * unknown.
     */
    public static AccountSdkPlatform parse(String platform) {
        for (AccountSdkPlatform value : AccountSdkPlatform.values()) {
            if (value.getValue().equalsIgnoreCase(platform) || value.name().equalsIgnoreCase(platform)) {
                return value;
            }
        }
        return null;
    }
}
