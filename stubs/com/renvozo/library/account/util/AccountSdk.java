/*
 * Stand-in for the account SDK's settings. The account service is the app's API host; no
 * third-party sign-in handler is configured.
 */
package com.renvozo.library.account.util;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.meipaimv.config.ApplicationConfigure;

public class AccountSdk {
    private static final String CLIENT_ID = "meipai-android";

    public static String getApiHost() {
        return ApplicationConfigure.getHost();
    }

    public static String getClientSecret() {
        return "";
    }

    public static MTAccount.PlatformLoginHandler getPlatformLoginHandler() {
        return null;
    }

    /** The client id. */
    public static String g() {
        return CLIENT_ID;
    }

    /** The signed-in account's uid, null when signed out. */
    public static String e(String clientId) {
        AccountSdkLoginConnectBean bean = m.b(clientId);
        return bean == null ? null : bean.getUid();
    }
}
