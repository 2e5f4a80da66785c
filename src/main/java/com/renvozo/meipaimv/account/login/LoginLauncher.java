/*
 * Static entry points that start login by getting LoginImpl from Lotus.getInstance().invoke and
 * forwarding the caller. An Activity, Context or Fragment opens a login page, while a
 * FragmentActivity's support FragmentManager gives login in the current window. Every method
 * except startLogin(LoginActivity, ...) does nothing for a null caller. The remaining methods are
 * aliases or pass preset LoginParams, such as goBackToHomeAfterRegister or a default built
 * instance.
 */
package com.renvozo.meipaimv.account.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.lotus.process.Lotus;
import com.renvozo.meipaimv.account.view.LoginActivity;
import com.renvozo.meipaimv.account.view.LoginDialog;
import com.renvozo.meipaimv.lotus.LoginImpl;

/**
 * 通过 {@link LoginImpl} 发起登录
 *
 */
public class LoginLauncher {

    private static LoginImpl getService() {
        // Not held in a field, so each launch asks for the service again.
        return Lotus.getInstance().invoke(LoginImpl.class);
    }

    public static void login(final Activity from, @NonNull final LoginParams params) {
        if (from != null) {
            getService().login(from, params);
        }
    }

    public static void login(final Context from) {
        if (from != null) {
           getService().login(from);
        }
    }

    public static void login(final Fragment from) {
        if (from != null) {
            getService().login(from);
        }
    }

    public static void login(final Fragment from, @NonNull final LoginParams params) {
        if (from != null) {
            getService().login(from, params);
        }
    }

    public static void loginOnCurrentWindow(final FragmentActivity from) {
        if (from != null) {
            final FragmentManager fragmentManager = from.getSupportFragmentManager();
            // Window mode needs a FragmentManager rather than an Activity, so a null manager skips
            // the login.
            if (fragmentManager != null) {
                getService().loginOnCurrentWindow(fragmentManager);
            }
        }
    }

    public static void loginOnCurrentWindow(final FragmentActivity from, @NonNull final LoginParams params) {
        if (from != null) {
            final FragmentManager fragmentManager = from.getSupportFragmentManager();
            if (fragmentManager != null) {
                getService().loginOnCurrentWindow(fragmentManager, params);
            }
        }
    }

    /**
     * 登录，注册后回到首页
     *
     * @param from 发起登录的 Fragment
     */
    public static void loginWithGoBackToHome(final Fragment from) {
        // Only goBackToHomeAfterRegister is set; every other value keeps its Builder default.
        login(from, new LoginParams.Builder().goBackToHomeAfterRegister().build());
    }

    public static void login3(final Fragment from) {
        login(from);
    }

    public static void login4(final Context from) {
        login(from);
    }

    public static void startLoginPage(final Context from) {
        login(from);
    }

    public static void loginOnCurrentWindow3(final FragmentActivity from) {
        loginOnCurrentWindow(from);
    }

    /**
     * 在 Fragment 所在页面上以窗口模式登录
     */
    public static void loginWithWindowMode(final Fragment from) {
        if (from != null) {
            // getActivity() is null when the Fragment is not attached, and loginOnCurrentWindow
            // then does nothing.
            loginOnCurrentWindow(from.getActivity());
        }
    }

    /**
     * Shows the login dialog on the login page; closing it closes the page.
     */
    public static void startLogin(final LoginActivity from, @NonNull final LoginParams params) {
        // Shows LoginDialog directly instead of going through LoginImpl. from must be non-null,
        // since its FragmentManager is used right away, and the tag names the dialog in that
        // manager.
        LoginDialog.newInstance(params).show(from.getSupportFragmentManager(), "LoginDialog");
    }

    /**
     * Opens the login page again, for example after a failed login.
     */
    public static void startLogin(final Activity from, @Nullable final LoginParams params) {
        // A null params becomes a default built instance, so LoginImpl always receives a non-null
        // value here.
        login(from, params != null ? params : new LoginParams.Builder().build());
    }
    
}
