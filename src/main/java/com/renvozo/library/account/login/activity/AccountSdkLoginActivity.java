/*
 * Shows a bottom-anchored login popup that runs in one of two modes, chosen by the type in the
 * AccountSdkLoginDataBean intent extra: phone number with SMS code, or email with password.
 * onCreate reads the intent data before initViews binds the views and wires the listeners. In
 * phone mode, a tap on the verify text sends a code and starts a 60-second CountDownTimer, and
 * typing six code digits fires the login request. The HttpClient callbacks report back through
 * resetVerifyButton, restartCountdown or showPhoneInvalid, which post to the UI thread, and a
 * successful login goes to onLoginSuccess. The timer, the callbacks and handleBack share
 * isCounting, countdown and countDownTimer, and the social buttons hand off to the platform login
 * handler, whose results return through onActivityResult.
 */
package com.renvozo.library.account.login.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.renvozo.grace.http.HttpClient;
import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.callback.HttpCallback;
import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.bean.AccountSdkLoginDataBean;
import com.renvozo.library.account.bean.AccountSdkLoginResponseBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.bean.AccountSdkSmsVerifyBean;
import com.renvozo.library.account.event.FBCLoginEvent;
import com.renvozo.library.account.login.ui.LoginDialog;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.JsonUtil;
import com.renvozo.library.account.util.LoginHistoryUtil;
import com.renvozo.library.account.util.NetworkUtil;
import com.renvozo.library.account.util.PackageUtil;
import com.renvozo.library.account.util.RequestUtil;
import com.renvozo.library.account.widget.AccountSdkLoginBackEditText;
import com.renvozo.library.account.widget.AccountSdkTickView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Login popup page
 */

public class AccountSdkLoginActivity extends BaseAccountSdkActivity {
    /**
     * Serves as both the "get code" button and the countdown label; its enabled state, text and
     * colour are rewritten by the timer, the text watchers and the response helpers.
     */
    public TextView verifyCodeText;
    public LinearLayout topLayout;
    public TextView titleText;
    public TextView areaCodeText;
    public LinearLayout loginMoreLayout;
    public ImageView qqImage;
    public ImageView wechatImage;
    public TextView moreText;
    public ImageView closeImage;
    public ImageView phoneImage;
    private AccountSdkTickView emailTick;
    public View lineView;
    private RelativeLayout otherLayout;
    private RelativeLayout verifyLayout;
    private RelativeLayout pwdLayout;
    private AccountSdkLoginBackEditText phoneEdit;
    private AccountSdkLoginBackEditText verifyEdit;
    private AccountSdkLoginBackEditText pwdEdit;
    private ProgressBar loadingBar;
    private LoginDialog phoneDialog;
    private LoginDialog verifyDialog;
    /**
     * Set to true on every timer tick and back to false on finish or in cancelCountdown;
     * handleBack reads it to choose between the confirm dialog and closing the popup.
     */
    private boolean isCounting = false;
    /**
     * Whole seconds left as of the last tick, kept after the timer is cancelled so
     * restartCountdown can resume from there; for example, a tick at 42,999 ms stores 42.
     */
    public long countdown = 60;
    /**
     * Holds only the most recently started timer, which is the one that cancelCountdown and
     * onDestroy cancel.
     */
    private CountDownTimer countDownTimer;
    /**
     * Null when the intent carries no bean; the getters below then fall back to phone mode, an
     * empty title and colours of 0.
     */
    private AccountSdkLoginDataBean loginData;

    /**
     * Verification code login request
     */
    private void loginWithSmsCode(String phone, String verifyCode) {
        // Posts the SMS-code grant to the shared login path with a fixed country code of 86, the
        // client secret and an empty Access-Token header.
        HttpRequest request = new HttpRequest();
        request.setUrl(AccountSdk.getApiHost() + RequestUtil.LOGIN_PATH);
        HashMap<String, String> params = RequestUtil.getCommonParams();
        params.put("client_secret", AccountSdk.getClientSecret());
        params.put("grant_type", "phone_login_by_login_verify_code");
        params.put("phone_cc", "86");
        params.put("phone", phone);
        params.put("verify_code", verifyCode);
        params.put("login_scene_type", "pop_ups");
        RequestUtil.setRequestParams(request, false, "", params);
        request.addHeader("Access-Token", "");
        // The UI helpers called from this callback wrap their view work in runOnUiThread, so the
        // order of their calls here is the order in which they reach the views.
        HttpClient.getInstance().requestAsync(request, new HttpCallback() {
            @Override
            public void onResponse(int statusCode, Map<String, List<String>> headers, String responseBody) {
                // A non-200 status skips parsing and restarts the countdown from the saved
                // seconds, which leaves the code button disabled until the countdown runs out.
                if (statusCode == 200) {
                    AccountSdkLog.a("AccountSdkLoginActivity requestLoginBySmsVerify: :");
                    AccountSdkLoginResponseBean accountSdkLoginResponseBean = null;
                    try {
                        // A JsonSyntaxException leaves the bean null, so a malformed body ends in
                        // the restartCountdown branch at the bottom.
                        accountSdkLoginResponseBean = JsonUtil.fromJson(responseBody, AccountSdkLoginResponseBean.class);
                    } catch (JsonSyntaxException e) {
                        AccountSdkLog.a("AccountSdkLoginActivity requestLoginBySmsVerify:: json error");
                        e.printStackTrace();
                    }
                    // A missing meta or a non-zero code with an empty message falls through here
                    // without touching the UI.
                    if (accountSdkLoginResponseBean != null) {
                        AccountSdkLoginResponseBean.MetaBean meta = accountSdkLoginResponseBean
                                .getMeta();
                        if (meta != null && meta.getCode() == 0) {
                            AccountSdkLog.a("AccountSdkLoginActivity requestLoginBySmsVerify::success");
                            // The phone path passes an empty type string, while email login passes
                            // "email"; onLoginSuccess forwards that string unchanged.
                            onLoginSuccess("", JsonUtil.toJson(accountSdkLoginResponseBean.getResponse()));
                        } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
                            AccountSdkLog.a("AccountSdkLoginActivity requestLoginBySmsVerify:fail " + meta.getMsg());
                            showToastMessage(meta.getMsg());
                            // resetVerifyButton cancels the timer and re-enables the button first.
                            // The code-specific branches below then run after it, and their
                            // runnables are queued behind its own.
                            resetVerifyButton();
                            // Codes are compared as decimal strings. The first of these two codes
                            // only resets countdown to 60 and the second marks the phone as
                            // invalid; neither one restarts the timer.
                            if (String.valueOf(meta.getCode()).equals("20162") || String
                                    .valueOf(meta.getCode()).equals("40101")) {
                                if (String.valueOf(meta.getCode()).equals("20162")) {
                                    // Only the field changes here, so a later restartCountdown
                                    // runs the full minute instead of resuming from the last tick.
                                    countdown = 60;
                                }
                                if (String.valueOf(meta.getCode()).equals("40101")) {
                                    showPhoneInvalid();
                                }
                            } else if (String.valueOf(meta.getCode()).equals("20161")) {
                                resetVerifyButton();
                            } else {
                                // Any other failure code restarts the timer after the reset. For
                                // example, if the timer was cancelled at 42 seconds when the sixth
                                // digit went in, the button counts down from 42 again.
                                restartCountdown();
                            }
                        }
                    } else {
                        restartCountdown();
                    }
                } else {
                    restartCountdown();
                }

            }

            @Override
            public void onException(HttpRequest request, Exception e) {
                AccountSdkLog.a("AccountSdkLoginActivity requestLoginBySmsVerify:onException " + e.toString());
                // A network exception is handled like a failed response: the loading bar is hidden
                // and the countdown resumes from countdown.
                restartCountdown();
            }
        });

    }

    /**
     * Send verification code request
     */
    private void sendSmsCode(String phone) {
        // Requests an SMS code for the given number with the same fixed country code and empty
        // token header. The caller has already started the 60-second timer, so a success needs no
        // UI change.
        HttpRequest request = new HttpRequest();
        request.setUrl(AccountSdk.getApiHost() + RequestUtil.SMS_VERIFY_CODE_PATH);
        HashMap<String, String> params = RequestUtil.getCommonParams();
        params.put("phone_cc", "86");
        params.put("phone", phone);
        params.put("login_scene_type", "pop_ups");
        RequestUtil.setRequestParams(request, false, "", params);
        request.addHeader("Access-Token", "");
        HttpClient.getInstance().requestAsync(request, new HttpCallback() {
            @Override
            public void onResponse(int statusCode, Map<String, List<String>> headers, String responseBody) {
                if (statusCode == 200) {
                    AccountSdkLog.a("AccountSdkLoginActivity requestSmsVerify:" + responseBody);
                    AccountSdkSmsVerifyBean accountSdkSmsVerifyBeanResult = null;
                    try {
                        accountSdkSmsVerifyBeanResult = JsonUtil.fromJson(responseBody, AccountSdkSmsVerifyBean.class);
                    } catch (JsonSyntaxException e) {
                        AccountSdkLog.a("AccountSdkLoginActivity requestSmsVerify: json error");
                        e.printStackTrace();
                    }
                    // A null bean, a non-200 status or a failure with an empty message leaves the
                    // running countdown as it is.
                    if (accountSdkSmsVerifyBeanResult != null) {
                        AccountSdkSmsVerifyBean.MetaBean meta = accountSdkSmsVerifyBeanResult.getMeta();
                        if (meta != null && meta.getCode() == 0) {
                            AccountSdkLog.a("AccountSdkLoginActivity requestSmsVerify::success");
                        } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
                            AccountSdkLog.a("AccountSdkLoginActivity requestSmsVerify:fail");
                            showToastMessage(meta.getMsg());
                            // Only this one failure code re-enables the button straight away; any
                            // other failure shows its message while the countdown keeps running.
                            if (String.valueOf(meta.getCode()).equals("20171")) {
                                resetVerifyButton();
                            }
                        }
                    }
                }
            }

            @Override
            public void onException(HttpRequest request, Exception e) {
                AccountSdkLog.a("AccountSdkLoginActivity requestSmsVerify:onException " + e.toString());
                // On a transport exception the countdown is cancelled and the button is made
                // usable again so the user can retry at once.
                resetVerifyButton();
            }
        });
    }

    /**
     * Mailbox login request
     */
    private void loginByEmail(String email, String password) {
        AccountSdkLog.a("AccountSdkLoginActivity requestLoginByEmail:" + email);
        // The email grant sends the password with is_register set to "0" to the same login path
        // the SMS flow uses.
        HttpRequest request = new HttpRequest();
        request.setUrl(AccountSdk.getApiHost() + RequestUtil.LOGIN_PATH);
        AccountSdkLog.a("url :" + AccountSdk.getApiHost() + RequestUtil.LOGIN_PATH);
        HashMap<String, String> params = RequestUtil.getCommonParams();
        params.put("client_secret", AccountSdk.getClientSecret());
        params.put("grant_type", "email");
        params.put("email", email);
        params.put("password", password);
        params.put("is_register", "0");
        params.put("login_scene_type", "pop_ups");
        RequestUtil.setRequestParams(request, false, "", params);
        request.addHeader("Access-Token", "");
        HttpClient.getInstance().requestAsync(request, new HttpCallback() {
            @Override
            public void onResponse(int statusCode, Map<String, List<String>> headers, String responseBody) {
                if (statusCode == 200) {
                    AccountSdkLog.a("AccountSdkLoginActivity requestLoginByEmail :");
                    AccountSdkLoginResponseBean accountSdkLoginResponseBean = null;
                    try {
                        accountSdkLoginResponseBean = JsonUtil.fromJson(responseBody, AccountSdkLoginResponseBean.class);
                    } catch (JsonSyntaxException e) {
                        AccountSdkLog.a("AccountSdkLoginActivity requestLoginByEmail: json error");
                        e.printStackTrace();
                    }
                    // A server failure with a message only shows a toast. Unlike the SMS flow, no
                    // loading or countdown state is touched, because email mode never uses them.
                    if (accountSdkLoginResponseBean != null) {
                        AccountSdkLoginResponseBean.MetaBean meta = accountSdkLoginResponseBean.getMeta();
                        if (meta != null && meta.getCode() == 0) {
                            AccountSdkLog.a("AccountSdkLoginActivity requestLoginByEmail:success");
                            onLoginSuccess("email", JsonUtil.toJson(accountSdkLoginResponseBean.getResponse()));
                        } else if (meta != null && !TextUtils.isEmpty(meta.getMsg())) {
                            AccountSdkLog.a("AccountSdkLoginActivity requestLoginByEmail:fail");
                            showToastMessage(meta.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onException(HttpRequest request, Exception e) {
                // Apart from the call below, no UI state changes on an exception, so the tick
                // stays as it was and the user can tap it again.
                AccountSdkLog.a("AccountSdkLoginActivity requestLoginByEmail:onException " + e.toString());
            }
        });
    }

    /**
     * QQ login
     */
    private void loginByQq() {
        // Checks the network first and then whether the client app's package is installed. If no
        // platform handler is registered, the tap does nothing and shows no message.
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (PackageUtil.isAppInstalled("com.tencent.mobileqq")) {
                MTAccount.PlatformLoginHandler platform = AccountSdk.getPlatformLoginHandler();
                if (platform != null) {
                    // Passes null as the second argument and 0 as the last one; any result comes
                    // back through onActivityResult.
                    platform.login(this, null, AccountSdkPlatform.QQ, 0);
                }
            } else {
                showToast(R.string.accountsdk_login_qq_uninstalled);
            }
        } else {
            showToast(R.string.accountsdk_error_network);
        }
    }

    /**
     * Wechat login
     */
    private void loginByWechat() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (PackageUtil.isAppInstalled("com.tencent.mm")) {
                // Hides the keyboard before the hand-off; the click listener has already done the
                // same.
                hideKeyboard();
                MTAccount.PlatformLoginHandler platform = AccountSdk.getPlatformLoginHandler();
                if (platform != null) {
                    platform.login(this, null, AccountSdkPlatform.WECHAT, 0);
                }
            } else {
                showToast(R.string.accountsdk_login_wechat_uninstalled);
            }
        } else {
            showToast(R.string.accountsdk_error_network);
        }
    }


    private void loginByFacebook() {
        // This platform, and the one in loginByGoogle, needs no installed app, so only the network
        // is checked before the handler is called.
        if (NetworkUtil.isNetworkAvailable(this)) {
            MTAccount.PlatformLoginHandler platform = AccountSdk.getPlatformLoginHandler();
            if (platform != null) {
                platform.login(this, null, AccountSdkPlatform.FACEBOOK, 0);
            }
        } else {
            showToast(R.string.accountsdk_error_network);
        }
    }

    private void loginByGoogle() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            MTAccount.PlatformLoginHandler platform = AccountSdk.getPlatformLoginHandler();
            if (platform != null) {
                platform.login(this, null, AccountSdkPlatform.GOOGLE, 0);
            }
        } else {
            showToast(R.string.accountsdk_error_network);
        }
    }


    /**
     * Hide the soft keyboard
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, so both checks are needed before
        // the window token can be read.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void initViews() {
        topLayout = findViewById(R.id.ll_top);
        titleText = findViewById(R.id.tv_login_title);
        areaCodeText = findViewById(R.id.tv_login_areacode);
        otherLayout = findViewById(R.id.rl_login_other);
        verifyLayout = findViewById(R.id.rl_login_verify);
        pwdLayout = findViewById(R.id.rl_login_pwd);
        loginMoreLayout = findViewById(R.id.ll_login_more);
        qqImage = findViewById(R.id.iv_login_qq);
        wechatImage = findViewById(R.id.iv_login_wechat);
        moreText = findViewById(R.id.tv_login_more);
        closeImage = findViewById(R.id.iv_login_close);
        phoneImage = findViewById(R.id.iv_login_phone);
        emailTick = findViewById(R.id.iv_login_email);
        verifyCodeText = findViewById(R.id.tv_login_verify);
        phoneEdit = findViewById(R.id.et_login_phone);
        verifyEdit = findViewById(R.id.et_login_verify);
        pwdEdit = findViewById(R.id.et_login_pwd);
        loadingBar = findViewById(R.id.pb_login_loading);
        lineView = findViewById(R.id.view_login_line);

        // Starting state: only the other-login layout is visible, and the text watchers swap in
        // the verify or password layout once text is typed.
        otherLayout.setVisibility(View.VISIBLE);
        verifyLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        // A cursor colour of 0 means none was configured, and the edit fields keep the default
        // cursor.
        if (getCursorColor() != 0) {
            setCursorColor(phoneEdit, getCursorColor());
            setCursorColor(verifyEdit, getCursorColor());
            setCursorColor(pwdEdit, getCursorColor());
        }

        // getLoginTitle returns a non-empty value only when loginData is non-null, so reading
        // loginData directly on the next line is safe.
        if (!TextUtils.isEmpty(getLoginTitle())) {
            titleText.setText(loginData.getTitle());
        } else {
            titleText.setText(getText(R.string.accountsdk_login));
        }

        // Phone mode limits the number field to 11 digits and the code field to 6, which are the
        // same lengths the watchers check before enabling the button or logging in.
        if (isPhoneMode()) {
            phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            verifyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

            // The phoneEdit watcher is added further down, so this setText does not fire it; that
            // is why the verify-mode views are set up here by hand for a remembered number.
            if (!TextUtils.isEmpty(LoginHistoryUtil.getLastLoginPhone())) {
                phoneEdit.setText(LoginHistoryUtil.getLastLoginPhone());
                phoneEdit.setSelection(LoginHistoryUtil.getLastLoginPhone().length());
                phoneEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
                otherLayout.setVisibility(View.GONE);
                verifyLayout.setVisibility(View.VISIBLE);
                phoneImage.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                phoneImage.setImageResource(R.drawable.accountsdk_login_phone_true);
                verifyCodeText.setEnabled(true);
                verifyCodeText.setText(getText(R.string.accountsdk_login_get_verify));
                verifyCodeText.setTextColor(getResources().getColor(R.color.account_color_FD4965));

            }
            emailTick.setVisibility(View.GONE);
        } else {
            // Email mode turns the number field into an email field and hides the area code. It
            // also turns the same two social buttons into the GOOGLE and FACEBOOK entries, which
            // the click listeners below choose by mode.
            lineView.setVisibility(View.GONE);
            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailTick.setVisibility(View.VISIBLE);
            areaCodeText.setVisibility(View.GONE);
            phoneEdit.setHint(getText(R.string.accountsdk_login_email));
            // LimitInputFilter is built with a limit of 16, which matches the upper password
            // length that the tick and validation checks use.
            pwdEdit.setFilters(new InputFilter[]{new com.renvozo.library.account.login.ui.LimitInputFilter(this, 16)});

            qqImage.setImageResource(R.drawable.accountsdk_login_google_ic);
            qqImage.setBackgroundResource(R.drawable.accountsdk_login_google_shape);
            qqImage.setPadding(1, 1, 1, 1);
            wechatImage.setImageResource(R.drawable.accountsdk_login_facebook_ic);
            wechatImage.setBackgroundResource(R.drawable.accountsdk_login_facebook_shape);
            wechatImage.setPadding(1, 1, 1, 1);
        }

        //close
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // The tick runs its checks in order: empty email, empty password, invalid email, then a
        // password length outside 6 to 16. For example, a valid address with "12345" gets the
        // password prompt.
        emailTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    showToastMessage(getString(R.string.accountsdk_login_email));
                } else if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    showToastMessage(getString(R.string.accountsdk_login_password));

                } else if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && !isEmailValid(phoneEdit.getText().toString())) {
                    showToastMessage(getString(R.string.accountsdk_login_email_prompt));

                } else if (!(pwdEdit.getText().toString().length() >= 6 && pwdEdit.getText().toString().length() <= 16)) {
                    showToastMessage(getString(R.string.accountsdk_login_password_prompt));
                } else {
                    if (NetworkUtil.isNetworkAvailable(AccountSdkLoginActivity.this)) {
                        hideKeyboard();
                        loginByEmail(phoneEdit.getText().toString(), pwdEdit.getText().toString());
                    } else {
                        showToast(R.string.accountsdk_error_network);
                    }
                }
            }
        });

        // Each password edit recolours the tick, so it turns active only once both fields pass
        // validation.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTickColor();
            }
        });

        // Does something only when the number is invalid: empty, not starting with "1", or not
        // exactly 11 characters long. It then offers the default login page through the dialog,
        // and a tap on a valid number does nothing.
        phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11) {
                    showPhoneDialog();
                }
            }
        });

        phoneEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setCursorVisible(true);
            }
        });

        // s holds the text from before the edit, so when the first character goes into an empty
        // field, the password and code fields are cleared.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (TextUtils.isEmpty(s)) {
                    pwdEdit.setText("");
                    verifyEdit.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In phone mode any text brings up the verify layout and the phone icon, while
                // email mode brings up the password layout. Clearing the field returns to the
                // other-login layout and empties the secondary field.
                if (isPhoneMode()) {
                    pwdLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(s)) {
                        otherLayout.setVisibility(View.GONE);
                        verifyLayout.setVisibility(View.VISIBLE);
                        phoneImage.setVisibility(View.VISIBLE);
                    } else {
                        phoneImage.setVisibility(View.GONE);
                        otherLayout.setVisibility(View.VISIBLE);
                        verifyLayout.setVisibility(View.GONE);
                        verifyEdit.setText("");
                    }
                } else {
                    verifyLayout.setVisibility(View.GONE);
                    phoneImage.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(s)) {
                        otherLayout.setVisibility(View.GONE);
                        pwdLayout.setVisibility(View.VISIBLE);
                    } else {
                        otherLayout.setVisibility(View.VISIBLE);
                        pwdLayout.setVisibility(View.GONE);
                        pwdEdit.setText("");
                    }
                }
                phoneEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A number counts as valid when it starts with "1" and has exactly 11 characters,
                // so "13800000000" passes and "2380000000" fails. An invalid number also cancels
                // any running countdown.
                if (isPhoneMode()) {
                    String phone = phoneEdit.getText().toString();
                    if (!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11) {
                        phoneImage.setImageResource(R.drawable.accountsdk_login_phone_true);
                        verifyCodeText.setEnabled(true);
                        verifyCodeText.setText(getText(R.string.accountsdk_login_get_verify));
                        verifyCodeText.setTextColor(getResources().getColor(R.color.account_color_FD4965));
                    } else {
                        phoneImage.setImageResource(R.drawable.accountsdk_login_phone_error);
                        cancelCountdown();
                        verifyCodeText.setEnabled(false);
                        verifyCodeText.setText(getText(R.string.accountsdk_login_get_verify));
                        verifyCodeText.setTextColor(getResources().getColor(R.color.colorbbbbbb));
                    }
                } else {
                    updateTickColor();
                }
            }
        });
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the text after the edit, so deleting a digit from a six-digit code brings
                // back the verify text and hides the loading bar.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() != 6) {
                    verifyCodeText.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                }
                verifyEdit.setTextColor(getResources().getColor(R.color.account_color_2C2E30));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The sixth digit starts the login by itself. The countdown is cancelled first, so
                // countdown keeps the last tick's value for restartCountdown to resume from if the
                // login fails.
                if (isPhoneMode()) {
                    String code = verifyEdit.getText().toString();
                    if (!TextUtils.isEmpty(code) && code.length() == 6) {
                        if (NetworkUtil.isNetworkAvailable(AccountSdkLoginActivity.this)) {
                            verifyCodeText.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.VISIBLE);
                            cancelCountdown();
                            loginWithSmsCode(phoneEdit.getText().toString(), verifyEdit.getText().toString());
                        } else {
                            showToast(R.string.accountsdk_error_network);
                        }
                    }
                }
            }
        });

        // The timer starts right away instead of waiting for the SMS response. The number field
        // stays unfocusable until onFinish or resetVerifyButton makes it focusable again, so it
        // cannot be edited while a code is pending.
        verifyCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(AccountSdkLoginActivity.this)) {
                    sendSmsCode(phoneEdit.getText().toString());
                    phoneEdit.setFocusable(false);
                    phoneEdit.setFocusableInTouchMode(false);
                    startCountdown(60);
                } else {
                    showToast(R.string.accountsdk_error_network);
                }
            }
        });
        // The same view starts the QQ platform in phone mode and GOOGLE in email mode, matching
        // the icon that initViews set; the next listener does the same for WECHAT and FACEBOOK.
        qqImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (isPhoneMode()) {
                    loginByQq();
                } else {
                    loginByGoogle();
                }

            }
        });
        wechatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (isPhoneMode()) {
                    loginByWechat();
                } else {
                    loginByFacebook();
                }
            }
        });

        // This and the layout listener below both close the popup and open the full login page
        // with an empty argument.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MTAccount.openLoginPage(AccountSdkLoginActivity.this, "");
            }
        });
        loginMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MTAccount.openLoginPage(AccountSdkLoginActivity.this, "");
            }
        });

        // A tap on topLayout, like the close icon, goes through handleBack, so a running countdown
        // asks for confirmation first.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // A back press inside any of the three edit fields is routed to handleBack, so a running
        // countdown is confirmed the same way for all of them.
        phoneEdit.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
        verifyEdit.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
        pwdEdit.setBackListener(new AccountSdkLoginBackEditText.OnBackListener() {
            @Override
            public void onBack() {
                handleBack();
            }
        });
    }

    /**
     * Tints the cursor drawable through reflection on TextView's editor
     */
    public void setCursorColor(EditText insertStr, int color) {
        // Reads TextView's private mCursorDrawableRes and mEditor fields by reflection and then
        // sets the editor's mCursorDrawable. Any failure, such as a missing field or a null
        // editor, is swallowed by the Throwable catch and leaves the cursor unchanged.
        try {
            Field f_cursor_drawable_res = TextView.class.getDeclaredField("mCursorDrawableRes");
            f_cursor_drawable_res.setAccessible(true);
            int mCursorDrawableRes = f_cursor_drawable_res.getInt(insertStr);
            Field f_editor = TextView.class.getDeclaredField("mEditor");
            f_editor.setAccessible(true);
            Object editor = f_editor.get(insertStr);
            Field f_cursor_drawable = editor.getClass().getDeclaredField("mCursorDrawable");
            f_cursor_drawable.setAccessible(true);
            // Two copies of the cursor drawable are loaded and each is tinted with SRC_IN, which
            // takes the colour from the filter and the shape and alpha from the drawable.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = insertStr.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = insertStr.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            f_cursor_drawable.set(editor, drawables);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Account login success
     */
    public void onLoginSuccess(String typeString, String authResponse) {
        AccountSdkLog.a("AccountSdkLoginActivity loginSuccess:");
        try {
            // An empty response body skips both saving and the event. The result is saved before
            // the FBCLoginEvent is posted, so subscribers can count on the stored login.
            if (!TextUtils.isEmpty(authResponse)) {
                com.renvozo.library.account.login.helper.LoginResultHelper.saveLoginResult(typeString, authResponse);
                EventBus.getDefault().post(new FBCLoginEvent(this, typeString, authResponse));
            }
        } catch (JsonSyntaxException e) {
            AccountSdkLog.a("AccountSdkLoginActivity successLoginAction: error");
            e.printStackTrace();
        }
    }

    public boolean isEmailValid(String email) {
        String regex = "^[0-9a-z][_.0-9a-z-]{0,31}@([0-9a-z][0-9a-z-]{0,30}[0-9a-z]\\.){1,3}[a-z]{2,4}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public void startCountdown(long second) {
        // Runs for second × 1000 ms and ticks once a second. A count of 0 gives a zero-length
        // timer, which never sets isCounting and goes straight to onFinish.
        countDownTimer = new CountDownTimer(second * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the milliseconds, so 59,999 ms shows "59s" and is also
                // saved as the resume value.
                countdown = millisUntilFinished / 1000;
                verifyCodeText.setText((millisUntilFinished / 1000) + "s");
                verifyCodeText.setEnabled(false);
                isCounting = true;
            }

            @Override
            public void onFinish() {
                // The end of the timer re-enables the button and gives focus back to the number
                // field, which the verify click had made unfocusable.
                isCounting = false;
                verifyCodeText.setEnabled(true);
                verifyCodeText.setText(getText(R.string.accountsdk_login_get_verify));
                verifyCodeText.setTextColor(getResources().getColor(R.color.account_color_FD4965));
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                phoneEdit.requestFocus();
            }
        }.start();
    }

    public void updateTickColor() {
        // Resets the tick to grey on every call, so one invalid field after a valid state is
        // enough to remove the highlight.
        emailTick.setTickColor(getResources().getColor(R.color.account_color_bbbbbb));
        if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && isEmailValid(phoneEdit.getText().toString())
                && pwdEdit.getText().toString().length() >= 6 && pwdEdit.getText().toString().length() <= 16) {
            // A tick colour of 0 from the intent means the built-in accent colour is used instead.
            if (getTickColor() == 0) {
                emailTick.setTickColor(getResources().getColor(R.color.account_color_FD4965));
            } else {
                emailTick.setTickColor(getTickColor());
            }
        }

    }

    public void showPhoneInvalid() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                phoneImage.setImageResource(R.drawable.accountsdk_login_phone_error);
                // Making the phone icon clickable lets its listener open the dialog for the
                // rejected number.
                phoneImage.setClickable(true);
                cancelCountdown();
                verifyCodeText.setEnabled(false);
                verifyCodeText.setText(getText(R.string.accountsdk_login_get_verify));
                verifyCodeText.setTextColor(getResources().getColor(R.color.colorbbbbbb));
            }
        });
    }

    public void resetVerifyButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Undoes the loading and countdown state so the user can request a new code or
                // edit the number at once.
                loadingBar.setVisibility(View.GONE);
                cancelCountdown();
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                verifyCodeText.setVisibility(View.VISIBLE);
                verifyCodeText.setEnabled(true);
                verifyCodeText.setText(getText(R.string.accountsdk_login_get_verify));
                verifyCodeText.setTextColor(getResources().getColor(R.color.account_color_FD4965));
            }
        });
    }

    public void restartCountdown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                verifyCodeText.setVisibility(View.VISIBLE);
                // Resumes from countdown, the value saved by the last tick or reset to 60 by the
                // response handler; the extra disable covers the time before the first tick runs.
                startCountdown(countdown);
                verifyCodeText.setEnabled(false);
            }
        });
    }


    public void showPhoneDialog() {
        // The dialog is built once and reused on later taps; confirming opens the default login
        // page and then closes this popup.
        if (phoneDialog == null) {
            phoneDialog = new LoginDialog.Builder(this).setContent(getString(R.string.accountsdk_login_phone_dialog_content))
                    .setNegativeText(getString(R.string.accountsdk_cancel))
                    .setPositiveText(getString(R.string.accountsdk_login_phone_dialog_confirm))
                    .setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phoneDialog.dismiss();
                        }
                    })
                    .setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phoneDialog.dismiss();
                            MTAccount.openDefaultLoginPage(AccountSdkLoginActivity.this);
                            finish();
                        }
                    })
                    .create();
        }
        phoneDialog.show();
    }

    public void showVerifyDialog() {
        if (verifyDialog == null) {
            // Built once and reused. The negative button, labelled as back, closes the popup, and
            // the positive button only dismisses the dialog and stays on the popup.
            verifyDialog = new LoginDialog.Builder(this).setContent(getString(R.string.accountsdk_login_verify_dialog_content))
                    .setNegativeText(getString(R.string.accountsdk_back))
                    .setPositiveText(getString(R.string.accountsdk_login_verify_dialog_cancel))
                    .setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyDialog.dismiss();
                            finish();
                        }
                    })
                    .setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyDialog.dismiss();
                        }
                    })
                    .create();
        }
        verifyDialog.show();
    }

    public void handleBack() {
        // Closing while a code countdown runs asks for confirmation first; otherwise the keyboard
        // is hidden and the popup closes.
        if (isCounting) {
            showVerifyDialog();
        } else {
            hideKeyboard();
            finish();
        }

    }

    public void cancelCountdown() {
        // isCounting is cleared only when a timer exists, and countdown is left as it was, so a
        // later restartCountdown resumes from the cancelled position.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isCounting = false;
        }
    }


    public void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the bean from the "accountSdkLoginDataBean" extra; a missing extra leaves
            // loginData null.
            loginData = (AccountSdkLoginDataBean) intent.getSerializableExtra("accountSdkLoginDataBean");
            if (loginData != null) {
                AccountSdkLog.a("AccountSdkLoginActivity getIntent: " + loginData.getType() + loginData.getTitle() + loginData.getTickColor() + loginData.getCursorColor());
            }
        }
    }

    public String getLoginTitle() {
        // Returns the configured title, or an empty string when there is no bean or its title is
        // empty.
        return loginData != null && !TextUtils.isEmpty(loginData.getTitle()) ? loginData.getTitle() : "";

    }

    public boolean isPhoneMode() {
        // Only type 1 selects email mode; a missing bean or any other type selects phone mode.
        return loginData == null || loginData.getType() != 1;

    }

    public int getTickColor() {
        // Returns the bean's tick colour, or 0 when there is no bean; 0 tells callers to use the
        // default colour.
        return loginData != null && loginData.getTickColor() != 0 ? loginData.getTickColor() : 0;

    }

    public int getCursorColor() {
        // 0 tells initViews to leave the cursor colour alone.
        return loginData != null && loginData.getCursorColor() != 0 ? loginData.getCursorColor() : 0;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the platform handler, which started the third-party logins from
        // this activity with a null second argument and a request code of 0.
        MTAccount.PlatformLoginHandler platform = AccountSdk.getPlatformLoginHandler();
        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_login_activity);
        // Full width, content height and bottom gravity make the window sit as a sheet at the
        // bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // Must run before initViews, which reads loginData through isPhoneMode, getLoginTitle and
        // the colour getters.
        readIntentData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running timer so its ticks do not reach the views of a destroyed activity.
        cancelCountdown();
        super.onDestroy();
    }
}
