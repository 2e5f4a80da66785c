package com.renvozo.meipaimv.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.event.FBCLoginEvent;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.handler.BaseLoginHandler;
import com.renvozo.meipaimv.account.login.LoginParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号 SDK 的入口。The params and platform of a login started here are kept until the SDK
 * reports it done, which {@link BaseLoginHandler} then finishes. The SDK of this build has
 * only its login pages (the safety verification is one); its other pages cannot be opened and
 * are only logged.
 */
public class AccountSdkWorker {
    private static final String TAG = "AccountSdkWorker";
    private static final AccountSdkWorker receiver = new AccountSdkWorker();

    private static LoginParams loginParams;
    private static AccountSdkPlatform loginPlatform;

    /**
     * 刷新当前账户的配置信息：登录时刷新 token
     */
    public static void initConfigs() {
        if (AccountHelper.isLoggedIn()) {
            AccountHelper.refreshToken2();
        }
    }

    /**
     * Starts listening for finished SDK logins; calling it again does nothing.
     */
    public static synchronized void init(Context application) {
        if (!EventBus.getDefault().isRegistered(receiver)) {
            EventBus.getDefault().register(receiver);
        }
    }

    /**
     * Opens the SDK login page, or the platform's login when platform is given.
     */
    public static void startLoginPage(Activity activity, @Nullable LoginParams params,
                                      @Nullable AccountSdkPlatform platform, @Nullable String title) {
        init(activity.getApplicationContext());
        loginParams = params;
        loginPlatform = platform;
        if (platform == null) {
            if (TextUtils.isEmpty(title)) {
                MTAccount.openDefaultLoginPage(activity);
            } else {
                MTAccount.openLoginPage(activity, title);
            }
        } else {
            startPlatform(activity, platform);
        }
    }

    public static void startThirdPlatformBind(FragmentActivity activity, AccountSdkPlatform platform) {
        startPlatform(activity, platform);
    }

    /**
     * Without the SDK's platform handler (no platform app here) nothing opens.
     */
    private static void startPlatform(Activity activity, AccountSdkPlatform platform) {
        MTAccount.PlatformLoginHandler handler = AccountSdk.getPlatformLoginHandler();
        if (handler != null) {
            handler.login(activity, null, platform, 0);
        } else {
            Debug.d(TAG, platform + " is not available");
        }
    }

    public static void startAccountPage(Activity activity) {
        unavailable("account page");
    }

    public static void startDispatchSafetyVerifyPage(Activity activity) {
        loginParams = null;
        loginPlatform = null;
        MTAccount.openSafetyVerifyPage(activity);
    }

    public static void startSetPasswordPage(Activity activity, String openId, String thirdNickname) {
        unavailable("set password page");
    }

    public static void startDispatchSafetyRealNamePage(FragmentActivity activity) {
        unavailable("real name page");
    }

    public static void startBindPhonePage(Activity activity) {
        unavailable("bind phone page");
    }

    public static void startModifyPasswordPage(Activity activity) {
        unavailable("modify password page");
    }

    private static void unavailable(String page) {
        Debug.d(TAG, "the account SDK has no " + page);
    }

    @Nullable
    public static LoginParams getLoginParams() {
        return loginParams;
    }

    /**
     * The platform's key ("weibo", ...), null for a login with the SDK's own account.
     */
    @Nullable
    public static String getLoginPlatform() {
        return loginPlatform == null ? null : loginPlatform.getValue();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(FBCLoginEvent event) {
        new BaseLoginHandler().handleResult(event);
    }
}
