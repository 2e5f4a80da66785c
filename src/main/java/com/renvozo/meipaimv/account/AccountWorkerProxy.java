/*
 * Static entry points for account setup and account screens. Each one forwards to an
 * MTAccountWorkerImpl that Lotus looks up again on every call, and nothing is cached here.
 * appendWebViewLoginTag is the only method that does not reach the worker; it just edits a string.
 */
package com.renvozo.meipaimv.account;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.lotus.process.Lotus;
import com.renvozo.meipaimv.lotus.MTAccountWorkerImpl;

/**
 * 账户信息管理
 */
public class AccountWorkerProxy {

    private static final String WEBVIEW_OPEN_APP_LOGIN_TAG = "MeituWebViewSupportOpenAppLogin";

    /**
     * 非空字符串后追加 WebView 打开应用登录的标记
     */
    public static String appendWebViewLoginTag(String s) {
        // Null and empty input are returned unchanged; otherwise a space and the tag are appended,
        // so "abc" becomes "abc " followed by WEBVIEW_OPEN_APP_LOGIN_TAG.
        if (!TextUtils.isEmpty(s)) {
            s += " " + WEBVIEW_OPEN_APP_LOGIN_TAG;
        }

        return s;
    }

    public static void init2() {
        getWorker().init(BaseApplication.a());
    }


    public static void startSafetyVerifyPage(Activity activity) {
        getWorker().startDispatchSafetyVerifyPage(activity);
    }

    /**
     * @param activity 用于显示登录页面的activity
     */
    public static void startLoginPage2(final Activity activity) {
        getWorker().startLoginPage(activity);
    }

    /**
     * @param platform 为绑定的新平台
     */
    public static void startThirdPlatformBind2(FragmentActivity activity, AccountSdkPlatform platform) {
        getWorker().startThirdPlatformBind(activity, platform);
    }

    /**
     * 刷新当前账户的配置信息
     */
    public static void initConfigs2() {
        getWorker().initConfigs();
    }

    /**
     * 打开修改密码页面
     */
    public static void startModifyPasswordPage2(Activity activity) {
        getWorker().startModifyPasswordPage(activity);
    }

    private static MTAccountWorkerImpl getWorker() {
        // The worker is looked up on each call rather than kept in a field, so every forwarding
        // method goes through Lotus.
        return Lotus.getInstance().invoke(MTAccountWorkerImpl.class);
    }
}
