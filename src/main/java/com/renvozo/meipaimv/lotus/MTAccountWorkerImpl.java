/*
 * Declares the account-SDK operations registered under TAG: configuration and initialisation, then
 * jumps to the account, login, password, phone-binding, third-party-binding and verification
 * pages. MTAccountWorkerProxy uses the same TAG and forwards each method to AccountSdkWorker.
 */
package com.renvozo.meipaimv.lotus;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.lotus.base.LotusImpl;

/**
 * @desc MTAccountWorkerImpl
 *
 */
@LotusImpl(MTAccountWorkerImpl.TAG)
@Keep
public interface MTAccountWorkerImpl {
    /**
     * MTAccountWorkerProxy's LotusProxy annotation reads this constant, so the pairing follows any
     * change to it.
     */
    String TAG = "MTAccountWorkerImpl";

    /**
     * 初始化配置
     */
    void initConfigs();

    /**
     * MTAccount初始化
     */
    void init(Context application);

    /**
     * 跳转MTACCOUNT设置页面
     */
    void startAccountPage(Activity activity);

    /**
     * 跳转分发实名页面
     */
    void startDispatchSafetyVerifyPage(Activity activity);

    /**
     * 跳转登录页面
     */
    void startLoginPage(Activity activity);

    /**
     * 跳转设置密码界面
     */
    void startSetPasswordPage(Activity activity, String openId, String thirdNickname);

    /**
     * 跳转绑定第三方账号界面
     */
    void startThirdPlatformBind(FragmentActivity activity, AccountSdkPlatform platform);

    /**
     * 跳转实名校验界面
     */
    void startDispatchSafetyRealNamePage(FragmentActivity activity);

    /**
     * 启动绑定手机号
     */
    void startBindPhonePage(Activity activity);

    /**
     * 启动修改登录密码界面
     */
    void startModifyPasswordPage(Activity activity);
}
