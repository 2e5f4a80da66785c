package com.renvozo.meipaimv.account.params;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.account.login.LoginParams;

import java.io.Serializable;

/**
 * 处理 {@link Intent} 与 {@link android.os.Bundle Bundle} 中的登录参数。
 *
 */
public final class LoginParamsHelper {

    /**
     * 从 intent 中取得登录参数
     *
     * @param intent intent
     * @return 登录参数
     */
    @NonNull
    public static LoginParams fromIntent(final Intent intent) {
        // Never returns null. A null intent, a missing extra or a value of another type all yield
        // default params.
        if (intent == null) {
            return new LoginParams();
        }

        // Same key that LoginParamsExtras writes and reads, so both helpers stay interchangeable.
        final Serializable serializable = intent.getSerializableExtra("EXTRA_LOGIN_PARAMS");

        return (serializable instanceof LoginParams) ?
                (LoginParams) serializable :
                new LoginParams();
    }

    /**
     * 从 bundle 中取得登录参数
     *
     * @param bundle bundle
     * @return 登录参数
     */
    @NonNull
    public static LoginParams fromBundle(final Bundle bundle) {
        // Same null-safe fallback as fromIntent.
        if (bundle == null) {
            return new LoginParams();
        }

        final Serializable serializable = bundle.getSerializable("EXTRA_LOGIN_PARAMS");

        return (serializable instanceof LoginParams) ?
                (LoginParams) serializable :
                new LoginParams();
    }

    /**
     * 将参数放入 bundle
     *
     * @param bundle bundle
     * @param params 登录参数
     */
    public static void putIntoBundle(final Bundle bundle, @Nullable final LoginParams params) {
        // Null params leave the bundle untouched, so an earlier value under the key stays.
        if (bundle == null || params == null) {
            return;
        }

        bundle.putSerializable("EXTRA_LOGIN_PARAMS", params);
    }

    /**
     * 是否是窗口模式
     *
     * @param params 登录参数
     * @return 是否是窗口模式
     */
    public static boolean isWindowMode(final LoginParams params) {
        // Null params count as not window mode.
        return params != null && params.isWindowMode();
    }

}
