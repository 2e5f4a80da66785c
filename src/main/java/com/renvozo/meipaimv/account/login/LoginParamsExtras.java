package com.renvozo.meipaimv.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * {@link LoginParams} 参数存放到{@link Intent}与{@link Bundle}的辅助类。
 *
 */
public final class LoginParamsExtras {

    /**
     * 从 bundle 中取得登录参数
     *
     * @param bundle bundle
     * @return 登录参数
     */
    @NonNull
    public static LoginParams fromBundle(final Bundle bundle) {
        // Never returns null. A missing bundle, a missing key or a value of another type all give
        // default params.
        if (bundle == null) {
            return new LoginParams();
        }

        final Serializable serializable = bundle.getSerializable("EXTRA_LOGIN_PARAMS");

        return (serializable instanceof LoginParams) ?
                (LoginParams) serializable :
                new LoginParams();
    }

    /**
     * 将参数放入 intent
     *
     * @param intent intent
     * @param params 登录参数
     */
    public static void putIntoIntent(Intent intent, @Nullable final LoginParams params) {
        // Null params skip the put, so an existing extra under the key is kept.
        if (intent == null || params == null) {
            return;
        }

        // The key matches what both fromBundle readers look up.
        intent.putExtra("EXTRA_LOGIN_PARAMS", params);
    }

    /**
     * 将参数放入 bundle
     *
     * @param bundle bundle
     * @param params 登录参数
     */
    public static void putIntoBundle(final Bundle bundle, @Nullable final LoginParams params) {
        if (bundle == null || params == null) {
            return;
        }

        bundle.putSerializable("EXTRA_LOGIN_PARAMS", params);
    }
}
