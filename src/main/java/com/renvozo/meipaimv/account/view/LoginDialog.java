/*
 * A dialog fragment that is full width and anchored to the bottom, and that embeds a LoginFragment
 * built from the LoginParams stored in its arguments. It serves as that fragment's LoginCallback.
 * It dismisses itself when login completes, on resume if the account is already logged in, or when
 * an EventMarker arrives on the EventBus. Any dismissal not caused by an incoming EventMarker
 * posts a new one, so other subscribers such as LoginActivity close as well.
 */
package com.renvozo.meipaimv.account.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.login.LoginParamsExtras;
import com.renvozo.meipaimv.dialog.CommonDialog;
import com.renvozo.meipaimv.event.EventMarker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于加载LoginFragment的容器Dialog
 */
public class LoginDialog extends CommonDialog implements LoginFragment.LoginCallback {
    private LoginParams loginParams;
    private boolean notifyOnDismiss;

    /**
     * The params travel in the arguments bundle so that a re-created fragment still has them;
     * onCreate reads them back.
     */
    public static LoginDialog newInstance(LoginParams loginParams) {
        LoginDialog loginDialog = new LoginDialog();
        Bundle bundle = new Bundle();
        LoginParamsExtras.putIntoBundle(bundle, loginParams);
        loginDialog.setArguments(bundle);
        return loginDialog;
    }

    @Override
    public void onLoginComplete() {
        // The state-loss variant lets the dismissal go through even if the callback arrives after
        // the state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.login_dialog_style);
        loginParams = LoginParamsExtras.fromBundle(getArguments());
        // Registration here pairs with unregistration in onDestroy, so the subscription covers the
        // whole fragment lifetime and not just the visible period.
        EventBus.getDefault().register(this);
        // This starts out true, so back press, an outside tap, login completion or onResume all
        // broadcast an EventMarker when they dismiss; only an incoming EventMarker clears it.
        notifyOnDismiss = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_frame, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (notifyOnDismiss) {
            EventBus.getDefault().post(new EventMarker());
        }
        super.onDismiss(dialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCloseLoginActivity(EventMarker event) {
        // The flag is cleared before dismissing so that the onDismiss triggered here does not post
        // another EventMarker back to every subscriber.
        notifyOnDismiss = false;
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is checked on every resume, so if the account became logged in while the dialog was
        // in the background, the dialog closes instead of showing again.
        if (AccountHelper.isLoggedIn()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        // Window attributes are applied after super.onStart has set up the dialog; both the dialog
        // and its window can be null and are checked first.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Screen width, a content-wrapping height and bottom gravity together lay the
                // dialog out as a sheet along the bottom edge.
                layoutParams.width = DisplayUtils.getScreenWidth();
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The child fragment manager ties LoginFragment's lifecycle to this dialog.
        FragmentManager fragmentManager = getChildFragmentManager();
        LoginFragment loginFragment = LoginFragment.newInstance(loginParams);
        // The callback is not kept in the arguments; because this method runs every time the view
        // is created, a fresh LoginFragment replaces whatever sits in content_frame and is wired
        // up again.
        loginFragment.setCallback(this);
        fragmentManager.beginTransaction().replace(R.id.content_frame, loginFragment, "LoginFragment").commit();
    }
}
