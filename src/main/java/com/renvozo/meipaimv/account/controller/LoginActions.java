/*
 * Static entry points of the login page. Both login methods pass the params to
 * AccountSdkWorker.startLoginPage with no title, and the platform, or null, decides whether the
 * SDK's own login page opens or that platform's login does.
 */
package com.renvozo.meipaimv.account.controller;

import android.support.v4.app.FragmentActivity;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.sdk.AccountSdkWorker;

/**
 * 登录页的操作
 */
public class LoginActions {
    private static final String RULE_LINK_URL = "https://www.app.example/privacy";

    public static String getRuleLinkUrl() {
        return RULE_LINK_URL;
    }

    /**
     * 用账号 SDK 的登录页登录
     */
    public static void login(FragmentActivity activity, LoginParams params) {
        AccountSdkWorker.startLoginPage(activity, params, null, null);
    }

    public static void loginWithPlatform(FragmentActivity activity, LoginParams params, AccountSdkPlatform platform) {
        AccountSdkWorker.startLoginPage(activity, params, platform, null);
    }
}
