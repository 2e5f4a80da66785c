/*
 * A single shared InfoBinder that sends the user to the login screen from the given view's
 * context; the position argument is ignored.
 */
package com.renvozo.meipaimv.community.feedline.click.action;

import android.view.View;

import com.renvozo.meipaimv.account.login.LoginLauncher;

/**
 * 跳转登录操作
 */
public class LoginAction implements InfoBinder {

    private static LoginAction instance = new LoginAction();
    public static LoginAction getInstance(){
        return instance;
    }

    @Override
    public void requireLogin(View view, int position) {

        LoginLauncher.login4(view.getContext());
    }
}
