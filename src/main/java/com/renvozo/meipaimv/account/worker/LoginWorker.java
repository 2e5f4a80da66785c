/*
 * Completes a login for the activity that owns it. start shows a progress dialog that back presses
 * and outside touches do not close, then sends the SDK uid and the token to
 * OauthApi.verifyCredentials. If the reply says registration is needed, UserApi.createAccount runs
 * next. Otherwise, or once registration replies, the user's id and database row are saved, a
 * LoginEvent and then an EventMarker are posted, a toast is shown and the activity finishes. Any
 * error dismisses the dialog, logs out through AccountHelper and finishes the activity, reopening
 * the login page first when no token was given.
 */
package com.renvozo.meipaimv.account.worker;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.OauthApi;
import com.renvozo.meipaimv.api.UserApi;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.dialog.CommonProgressDialogFragment;
import com.renvozo.meipaimv.event.EventMarker;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.util.AppUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行真正登录任务
 */
public class LoginWorker {
    /**
     * Held weakly so a pending request does not keep a closed activity alive; it is read only
     * through getActivity.
     */
    private WeakReference<FragmentActivity> activityRef;
    /**
     * The token sent in both requests; when it is empty, a failed login reopens the login page.
     */
    private String oauthToken;
    /**
     * Non-null from showProgress until dismissProgress succeeds; showProgress checks it so that a
     * second dialog is never stacked.
     */
    private CommonProgressDialogFragment progressDialog;
    /**
     * May be null; the LoginEvent then carries a null action and the login page is reopened with
     * null params.
     */
    @Nullable
    private LoginParams loginParams;

    public LoginWorker(FragmentActivity activity, String token, @Nullable LoginParams params) {
        activityRef = new WeakReference<>(activity);
        oauthToken = token;
        loginParams = params;
    }

    public void start() {
        showProgress();
        //自动登录
        final String uid = AccountHelper.getSdkUid();
        new OauthApi(null).verifyCredentials(uid, oauthToken, new RequestCallback());
    }

    /**
     * 弹出提示框
     */
    private void showProgress() {
        final FragmentActivity activity = getActivity();
        // Skipped when the activity is gone or finishing, or when a dialog already exists;
        // dismissProgress then has nothing to close.
        if (null != activity && progressDialog == null) {
            progressDialog = CommonProgressDialogFragment.newInstance(activity.getString(R.string.logining), true);
            progressDialog.setCancelableOnBackPressed(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show(activity.getSupportFragmentManager(), "CommonProgressDialogFragment");
            // If the dialog still reports a cancel, the screen is closed instead of being left
            // waiting for the request.
            progressDialog.setCancelRequestListener(new CommonProgressDialogFragment.CancelRequestListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * 登录回调
     */
    private class RequestCallback extends ApiRequest<OauthBean> {

        @Override
        public void onSuccess(int i, OauthBean oauthBean) {
            if (oauthBean != null) {
                // The whole bean goes to autoRegister, and the dialog stays up during that second
                // request.
                if (oauthBean.isNeedRegister()) {
                    autoRegister(oauthBean);
                } else {
                    dismissProgress();
                    UserBean user = oauthBean.getUser();
                    // With no user in the reply, nothing is saved or posted, but the auth detail
                    // is still handled and the activity still finishes.
                    if (null != user) {
                        UiHelper.showToastById(R.string.mp_login_success);
                        // Saving comes before posting, so LoginEvent subscribers already find the
                        // saved id and the database row.
                        saveLoginUser(user);
                        postLoginEvents(user, loginParams);
                    }
                    AppUtils.handleCheckAuthDetail(oauthBean.getCheck_auth_detail());
                    finishActivity();
                }
            }
        }

        @Override
        public void onException(APIException e) {
            // Request exceptions always show their error text, unless that text is empty.
            handleRequestError(e.getErrorType(), true);
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            // A toast is shown only when ErrorHandler has no processor for this error bean.
            boolean showToast = !ErrorHandler.getInstance().hasProcessor(errorBean);
            handleRequestError(errorBean.getError(), showToast);
        }
    }

    /**
     * 自动注册流程
     */
    private void autoRegister(OauthBean oauthBean) {
        Debug.a("AccountLoginWorker", "onAutoRegister");
        //自动注册
        final String uid = AccountHelper.getSdkUid();
        // The user is saved in onParsed, while events and the toast are handled in
        // onSuccess.
        new UserApi(oauthBean).createAccount(uid, oauthToken, new ApiRequest<OauthBean>() {
            @Override
            public void onSuccess(int statusCode, OauthBean oauthBean) {
                onAutoRegisterParsed(statusCode, oauthBean);
            }

            @Override
            public void onParsed(int statusCode, OauthBean oauthBean) {
                onAutoRegisterSuccess(statusCode, oauthBean);
            }

            @Override
            public void onException(APIException e) {
                handleRequestError(e.getErrorType(), true);
            }

            @Override
            public void onErrorBean(ErrorBean errorBean) {
                boolean showToast = !ErrorHandler.getInstance().hasProcessor(errorBean);
                handleRequestError(errorBean.getError(), showToast);
            }

            // A null bean skips the dismissal and the toasts, but the activity is still finished.
            public void onAutoRegisterParsed(int statusCode, OauthBean oauthBean) {
                if (oauthBean != null) {
                    dismissProgress();
                    UserBean user = oauthBean.getUser();
                    if (user != null) {
                        postLoginEvents(user, loginParams);
                        UiHelper.showToastById(R.string.mp_login_success);
                    } else {
                        // A reply without a user gets the auth-token error toast and posts no
                        // events.
                        UiHelper.showToastById(R.string.error_get_authtoken);
                    }
                }
                finishActivity();
            }

            public void onAutoRegisterSuccess(int statusCode, OauthBean oauthBean) {
                // Both the bean and its user must be present; otherwise nothing is saved.
                if (oauthBean != null && oauthBean.getUser() != null) {
                    saveLoginUser(oauthBean.getUser());
                }
            }
        });
    }

    /**
     * 保存登录用户
     */
    private void saveLoginUser(UserBean user) {
        // The id is saved before the row; AccountHelper.getLoginUser later finds the row by this
        // id.
        AccountHelper.saveLoginUserId(user.getId());
        UserDatabaseManager.getInstance().saveUser(user);
    }

    /**
     * 登录失败，错误提示
     */
    private void handleRequestError(final String error, boolean showToast) {
        dismissProgress();
        if (showToast && !TextUtils.isEmpty(error)) {
            UiHelper.showDefaultToast(error);
        }

        //读取注册用户的手机号信息
        boolean hasOauthToken = hasOauthToken();
        if (!hasOauthToken) {
            final String dataPhone = MTAccount.d();
            String userPhone = "", userPhoneRegion = "";
            Debug.a("AccountLoginWorker", "register user message = " + dataPhone);
            // Malformed JSON, or a missing phone or phone_cc key, raises JSONException, which is
            // caught below and leaves both values empty.
            try {
                final JSONObject json = new JSONObject(dataPhone);
                userPhone = json.getString("phone");
                userPhoneRegion = json.getString("phone_cc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Debug.a("AccountLoginWorker", "AccessTokenKeeper.logout() on AccountLoginWorker onRequestError");

        // Runs on every error path, even when the activity is gone, so the saved login id is
        // cleared.
        AccountHelper.logout();
        final Activity activity = getActivity();
        if (activity != null) {
            // With a token the screen just closes; without one, the login page is first opened
            // from this activity, and then the activity finishes.
            if (!hasOauthToken) {
                LoginLauncher.startLogin(activity, loginParams);
            }
            activity.finish();
        }
    }

    private static void postLoginEvents(UserBean user, @Nullable LoginParams params) {
        // The event carries the action from params, or null when there are no params; an
        // EventMarker follows as a second post that carries no data.
        final LoginEvent loginEvent = new LoginEvent(user, null == params ? null : params.getActionOnEventLogin());
        EventBus.getDefault().post(loginEvent);
        EventBus.getDefault().post(new EventMarker());
    }

    private boolean hasOauthToken() {
        return !TextUtils.isEmpty(oauthToken);
    }

    private void finishActivity() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Nullable
    private FragmentActivity getActivity() {
        // Returns null when the reference is cleared or the activity is finishing, so callers skip
        // all UI work on a closing screen.
        FragmentActivity activity = null;
        if (activityRef != null) {
            FragmentActivity tempActivity = activityRef.get();
            if (tempActivity != null) {
                activity = tempActivity.isFinishing() ? null : tempActivity;
            }
        }
        return activity;
    }

    private void dismissProgress() {
        // Acts only on a dialog that is actually showing; otherwise the field is kept as it is.
        if (null != progressDialog && progressDialog.getDialog() != null
                && progressDialog.getDialog().isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
