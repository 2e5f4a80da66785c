/*
 * Finishes an SDK login by starting a LoginWorker with the platform and params that
 * AccountSdkWorker kept from startLoginPage. Nothing happens unless loginResult.a is a
 * FragmentActivity.
 */
package com.renvozo.meipaimv.account.handler;

import android.support.v4.app.FragmentActivity;

import com.renvozo.library.account.b.h;
import com.renvozo.meipaimv.account.sdk.AccountSdkWorker;
import com.renvozo.meipaimv.account.worker.LoginWorker;

/**
 * 账号 SDK 登录成功后登录美拍：在 SDK 的登录页上向服务器验证账号，完成后关闭该页（见
 * {@link LoginWorker}）。
 */
public class BaseLoginHandler implements LoginResultHandler {

    @Override
    public void handleResult(h loginResult) {
        if (loginResult.a instanceof FragmentActivity) {
            new LoginWorker((FragmentActivity) loginResult.a, AccountSdkWorker.getLoginPlatform(),
                    AccountSdkWorker.getLoginParams()).start();
        }
    }
}
