/*
 * Opens login from an activity, a context, a fragment, or as a dialog over the current window.
 * When LoginParams are given, LoginParamsExtras copies them into the intent. For Activity and
 * Fragment callers, a request code in the params switches the launch to startActivityForResult.
 */
package com.renvozo.meipaimv.lotus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.lotus.base.LotusProxy;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.login.LoginParamsExtras;
import com.renvozo.meipaimv.account.view.LoginActivity;
import com.renvozo.meipaimv.account.view.LoginDialog;
import com.renvozo.meipaimv.event.EventMarker;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 登录模块调用实现类
 *
 */
@Keep
@LotusProxy("LoginImpl")
public class LoginProxy {

    /**
     * Every login entry point first sends a new EventMarker through EventBus.getDefault().post(...) and only then
     * opens the login screen.
     */
    public void login(Activity targetActivity, @NonNull LoginParams loginParams) {
        EventBus.getDefault().post(new EventMarker());
        Intent intent = new Intent(targetActivity, LoginActivity.class);
        LoginParamsExtras.putIntoIntent(intent, loginParams);
        // The request code is a boxed Integer; null means no result is expected, so plain
        // startActivity is used.
        if (loginParams.getRequestCode() != null) {
            targetActivity.startActivityForResult(intent, loginParams.getRequestCode());
        } else {
            targetActivity.startActivity(intent);
        }
    }

    public void login(Context context) {
        EventBus.getDefault().post(new EventMarker());
        Intent intent = new Intent(context, LoginActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; setFlags replaces every other flag on this new intent.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void login(Context context, @NonNull LoginParams loginParams) {
        EventBus.getDefault().post(new EventMarker());
        Intent intent = new Intent(context, LoginActivity.class);
        LoginParamsExtras.putIntoIntent(intent, loginParams);
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void login(Fragment fragment) {
        EventBus.getDefault().post(new EventMarker());
        // The intent is built on the application context but started through the fragment, so the
        // fragment's host activity does the launch.
        fragment.startActivity(new Intent(BaseApplication.getApplication(), LoginActivity.class));
    }

    public void login(Fragment fragment, @NonNull LoginParams loginParams) {
        EventBus.getDefault().post(new EventMarker());
        Intent intent = new Intent(BaseApplication.getApplication(), LoginActivity.class);
        LoginParamsExtras.putIntoIntent(intent, loginParams);
        if (loginParams.getRequestCode() != null) {
            fragment.startActivityForResult(intent, loginParams.getRequestCode());
        } else {
            fragment.startActivity(intent);
        }
    }

    public void loginOnCurrentWindow(FragmentManager fragmentManager) {
        EventBus.getDefault().post(new EventMarker());
        // The overload called here posts its own EventMarker as well, so this path posts two
        // markers for each call.
        loginOnCurrentWindow(fragmentManager, new LoginParams.Builder().windowMode().build());
    }

    public void loginOnCurrentWindow(FragmentManager fragmentManager, @NonNull LoginParams loginParams) {
        EventBus.getDefault().post(new EventMarker());
        // Forces window mode whatever the caller set, and changes the caller's own LoginParams
        // object.
        loginParams.setWindowMode(true);
        DialogFragment logView = LoginDialog.newInstance(loginParams);
        // The dialog is added to the given manager under the fragment tag "LoginDialog".
        logView.show(fragmentManager, "LoginDialog");
    }

}
