/*
 * Hosts the login flow as an activity. It reads LoginParams from the launching intent, then
 * applies either a fullscreen window or a translucent status bar, and hands control to
 * LoginLauncher.startLogin. It stays registered on the default EventBus until it is destroyed, so
 * any EventMarker posted meanwhile finishes it. On finish it reports the result code carried in
 * the params, if there is one. Opening and closing transitions are both suppressed.
 */
package com.renvozo.meipaimv.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.libmtsns.framwork.a_2;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.params.LoginParamsHelper;
import com.renvozo.meipaimv.event.EventMarker;
import com.renvozo.meipaimv.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    private LoginParams loginParams;

    @Override
    public void finish() {
        // loginParams is still null if finish runs before onCreate assigns it; when there is no
        // result code, the activity's default result is left untouched.
        if (loginParams != null && loginParams.getResultCode() != null) {
            setResult(loginParams.getResultCode());
        }
        super.finish();
        // A zero animation after super.finish makes the close instant, matching the suppressed
        // opening transition in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to a_2.a after the base class has handled it.
        a_2.a(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        loginParams = LoginParamsHelper.fromIntent(getIntent());
        if (loginParams.isFullScreen()) {
            final Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        } else {
            StatusBarUtils.setTranslucentStatusBar(this);
        }

        // EventBus registration comes after startLogin, so an EventMarker posted during that call
        // does not reach this activity.
        LoginLauncher.startLogin(this, loginParams);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        a_2.a(true, true);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * This runs on the main thread for every EventMarker on the default bus, including those
     * posted by LoginDialog's onDismiss and LoginFragment's close button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCloseLoginActivity(EventMarker event) {
        finish();
    }
}
