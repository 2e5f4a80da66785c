/*
 * Provides the login screen content: five buttons routed to one click handler, plus a privacy
 * sentence containing two tappable links that open web pages. The platform buttons check that the
 * agreement has been accepted and then call LoginActions.loginWithPlatform. The mobile button also
 * needs the write-external-storage permission, which is requested through MTPermission with
 * request code 1. The annotated handlers for code 1 either continue that login or show a
 * permission-lost dialog. Once a mobile login has been started, a window-mode host is told through
 * LoginCallback; the close button broadcasts an EventMarker.
 */
package com.renvozo.meipaimv.account.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.libmtsns.framwork.a_2;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.controller.LoginActions;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.params.LoginParamsHelper;
import com.renvozo.meipaimv.event.EventMarker;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.PermissionDialogs;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private LoginParams loginParams;
    /**
     * The Handler binds to the looper of the thread that constructs the fragment, and is handed to
     * the permission-lost dialogs.
     */
    private Handler handler = new Handler();

    public static LoginFragment newInstance(LoginParams loginParams) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle bundle = new Bundle();
        LoginParamsHelper.putIntoBundle(bundle, loginParams);
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    /**
     * This is set only by a host such as LoginDialog and stays null otherwise, so it is
     * null-checked before use.
     */
    private LoginCallback callback;

    private void initViews(View view) {
        view.findViewById(R.id.btn_login_by_sina_weibo).setOnClickListener(this);
        view.findViewById(R.id.btn_login_by_weixin).setOnClickListener(this);
        view.findViewById(R.id.btn_login_by_mobile).setOnClickListener(this);
        view.findViewById(R.id.btn_close_dialog).setOnClickListener(this);
        view.findViewById(R.id.btn_login_by_qq).setOnClickListener(this);

        TextView spanTextView = view.findViewById(R.id.span);
        final String combineString = getString(R.string.account_login_privacy_protocol_text);
        final String serviceString = getString(R.string.setting_agreement_service);
        final String andString = getString(R.string.account_login_and);
        final String ruleString = getString(R.string.account_login_rule_link);
        // The four pieces are joined by single spaces, and the span offsets below rely on this
        // exact format.
        final String spanString = String.format("%s %s %s %s", combineString, serviceString, andString, ruleString);

        SpannableString spannableString = new SpannableString(spanString);
        // The service link begins after the first piece plus one space; for example, if the first
        // piece has length 10 the link starts at 11, and a service text of length 4 ends at 15.
        int serviceStart = combineString.length() + 1;
        int serviceEnd = serviceStart + serviceString.length();
        spannableString.setSpan(new AccountLinkSpan() {
            @Override
            public void onClick(View widget) {
                WebLauncher.launch(widget.getContext(),
                        new LaunchWebParams.Builder("https://www.app.example/service", "").build());
            }

        }, serviceStart, serviceEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Two is added to skip the space before and after the "and" piece; continuing the example,
        // serviceEnd 15 plus an "and" of length 1 plus 2 gives ruleStart 18.
        int ruleStart = serviceEnd + andString.length() + 2;
        int ruleEnd = ruleStart + ruleString.length();
        spannableString.setSpan(new AccountLinkSpan() {
            @Override
            public void onClick(View widget) {
                WebLauncher.launch(widget.getContext(),
                        new LaunchWebParams.Builder(LoginActions.getRuleLinkUrl(), "").build());
            }

        }, ruleStart, ruleEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what delivers taps to the spans' onClick, and the transparent
        // highlight stops a pressed link from being tinted.
        spanTextView.setMovementMethod(LinkMovementMethod.getInstance());
        spanTextView.setHighlightColor(Color.TRANSPARENT);
        spanTextView.setText(spannableString);

    }

    private void loginByPlatform(AccountSdkPlatform platform) {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityValid(activity)) {
            // If the agreement has not been accepted, only the agreement dialog is shown and the
            // tap does nothing else, so the user has to tap again afterwards.
            if (!AppUtils.isAgreementAccepted(activity)) {
                AppUtils.showAgreementDialog(activity);
            } else {
                LoginActions.loginWithPlatform(getActivity(), loginParams, platform);
            }
        }
    }

    private void notifyLoginIfLoggedIn() {
        // This runs straight after LoginActions.login returns, so the host is notified that a
        // login was started, and only in window mode with a callback set.
        if (LoginParamsHelper.isWindowMode(loginParams) && callback != null) {
            callback.onLoginComplete();
        }
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    private String pendingFirstArg;
    private String pendingSecondArg;

    public void requestStoragePermission(@Nullable String argsFirst, @Nullable String argsSecond) {
        this.pendingFirstArg = argsFirst;
        this.pendingSecondArg = argsSecond;
        // Request code 1 matches the @PermissionGranded, @PermissionDined and
        // @PermissionNoShowRationable handlers below.
        MTPermission.bind(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestCode(1)
                .request(MeiPaiApplication.getInstance());
    }

    public boolean checkStoragePermission() {
        // When the permission is missing, a request is started and false is returned, so the
        // caller does not log in now; readWriteGranded continues the login once the permission is
        // granted.
        boolean hasStoragePermission = MTPermission.hasPermission(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (!hasStoragePermission) {
            requestStoragePermission(null, null);
        }
        return hasStoragePermission;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to a_2.a, just as in LoginActivity.
        a_2.a(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (isValidId(1000)) {
            return;
        }
        // R ids are not constants here, so they cannot be switch labels.
        int id = v.getId();
        if (id == R.id.btn_login_by_sina_weibo) {
            loginByPlatform(AccountSdkPlatform.SINA);
        } else if (id == R.id.btn_login_by_qq) {
            loginByPlatform(AccountSdkPlatform.QQ);
        } else if (id == R.id.btn_login_by_weixin) {
            loginByPlatform(AccountSdkPlatform.WECHAT);
        } else if (id == R.id.btn_login_by_mobile) {
            FragmentActivity activity = getActivity();
            if (ActivityUtils.isActivityValid(activity)) {
                if (!AppUtils.isAgreementAccepted(activity)) {
                    AppUtils.showAgreementDialog(activity);
                } else if (checkStoragePermission()) {
                    LoginActions.login(getActivity(), loginParams);
                    notifyLoginIfLoggedIn();
                }
            }
        } else if (id == R.id.btn_close_dialog) {
            // Rather than dismissing anything directly, this broadcasts an EventMarker, which
            // finishes LoginActivity and makes LoginDialog dismiss itself.
            EventBus.getDefault().post(new EventMarker());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are the ones written by newInstance.
        loginParams = LoginParamsHelper.fromBundle(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        a_2.a(true, true);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to MTPermission with this fragment as the target, which owns the
        // handlers annotated with code 1.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, new Object[]{this});
    }

    /**
     * A denial and a denial with no rationale to show both lead to the same permission-lost
     * dialog.
     */
    @PermissionDined(1)
    public void readWriteDined(String[] permissions) {
        PermissionDialogs.showStoragePermissionLost(
                handler,
                getActivity(),
                getFragmentManager()
        );
    }

    @PermissionGranded(1)
    public void readWriteGranded() {
        // These are the same two steps as in the mobile-button branch, run once the permission
        // arrives.
        LoginActions.login(getActivity(), loginParams);
        notifyLoginIfLoggedIn();

    }

    @PermissionNoShowRationable(1)
    public void readWriteNoShowRationable(String[] permissions) {
        PermissionDialogs.showStoragePermissionLost(
                handler,
                getActivity(),
                getFragmentManager()
        );
    }


    /**
     * This interface is package-private and is implemented by LoginDialog so that it can close
     * itself after a login has been started.
     */
    interface LoginCallback {
        void onLoginComplete();
    }
}
