/*
 * Forwards each account operation to the static AccountSdkWorker with the same arguments, under
 * MTAccountWorkerImpl.TAG. Most methods are static; only startThirdPlatformBind and
 * startDispatchSafetyRealNamePage are instance methods, and both take a FragmentActivity.
 */
package com.renvozo.meipaimv.lotus;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.lotus.base.LotusProxy;
import com.renvozo.meipaimv.account.sdk.AccountSdkWorker;

/**
 * @desc MTACCOUNT插件调用实现类
 *
 */
@LotusProxy(MTAccountWorkerImpl.TAG)
@Keep
public class MTAccountWorkerProxy {

    public static void initConfigs() {
        AccountSdkWorker.initConfigs();
    }

    /**
     * The parameter is called application, but any Context is accepted and passed on unchanged.
     */
    public static void init(Context application) {
        AccountSdkWorker.init(application);
    }

    public static void startAccountPage(Activity activity) {
        AccountSdkWorker.startAccountPage(activity);
    }

    public static void startDispatchSafetyVerifyPage(Activity activity) {
        AccountSdkWorker.startDispatchSafetyVerifyPage(activity);
    }

    public static void startLoginPage(Activity activity) {
        // The interface version takes only an activity, so the three extra AccountSdkWorker
        // arguments are passed as null.
        AccountSdkWorker.startLoginPage(activity, null, null, null);
    }

    public static void startSetPasswordPage(Activity activity, String openId, String thirdNickname) {
        AccountSdkWorker.startSetPasswordPage(activity, openId, thirdNickname);
    }

    public void startThirdPlatformBind(FragmentActivity activity, AccountSdkPlatform platform) {
        AccountSdkWorker.startThirdPlatformBind(activity, platform);
    }

    public void startDispatchSafetyRealNamePage(FragmentActivity activity) {
        AccountSdkWorker.startDispatchSafetyRealNamePage(activity);
    }
    public static void startBindPhonePage(Activity activity){
        AccountSdkWorker.startBindPhonePage(activity);
    }
    public static void startModifyPasswordPage(Activity activity){
        AccountSdkWorker.startModifyPasswordPage(activity);
    }
}
