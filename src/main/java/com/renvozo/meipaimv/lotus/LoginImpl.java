/*
 * Declares the login entry points other modules call: from an activity, a context or a fragment,
 * optionally with LoginParams, or shown on the current window through a FragmentManager.
 * @LotusImpl registers the interface under TAG, and @Keep keeps it through code shrinking.
 */
package com.renvozo.meipaimv.lotus;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.lotus.base.LotusImpl;
import com.renvozo.meipaimv.account.login.LoginParams;

/**
 * @desc 登录模块接口，由 {@link LoginProxy} 实现
 *
 */
@LotusImpl(LoginImpl.TAG)
@Keep
public interface LoginImpl {
    String TAG = "LoginImpl";

    void login(Activity targetActivity, @NonNull LoginParams loginParams);

    void login(Context context);

    void login(Fragment fragment);

    void login(Fragment fragment, @NonNull LoginParams loginParams);

    void loginOnCurrentWindow(FragmentManager fragmentManager);

    void loginOnCurrentWindow(FragmentManager fragmentManager, @NonNull LoginParams loginParams);
}
