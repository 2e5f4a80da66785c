/*
 * Static helpers that decide whether a user is logged in and hand out that user's id, tokens and
 * stored profile. Login state needs both a positive user id saved in the ACCOUNT_CONFIG
 * preferences table and MTAccount.g() returning true. saveLoginUserId writes the id, and logout
 * zeroes it before calling MTAccount.f(). getLoginUser and getOauthBean read the id back only
 * while isLoggedIn holds. refreshToken2 uses a static flag, cleared in the SDK callback, so that
 * refreshes do not overlap, and the later public methods are aliases that delegate to these.
 */
package com.renvozo.meipaimv.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.k;
import com.renvozo.library.account.util.m;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.preferences.SharedPreferencesUtils;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.config.ApplicationConfigure;

/**
 * 包含所有账户分发器接口供各层级调用
 */
public class AccountHelper {
    private static final String ACCOUNT_CONFIG = "TABLE_ACCOUNT_CONFIG";
    private static final String PREFERENCES_MEIPAI_LOGIN_USER_ID = "PREFERENCES_MEIPAI_LOGIN_USER_ID";

    /**
     * Set to true when a refresh starts and back to false only when its callback runs; while it is
     * true, refreshToken2 does nothing.
     */
    private static boolean refreshing = false;

    /**
     * Login state depends on whether a valid login user id is saved,
     * so the oauth is the secondary entry.
     *
     * @return whether a user is logged in
     */
    public static boolean isLoggedIn() {
        // The stored id is checked first, so MTAccount.g() is not reached when no positive id is
        // saved.
        return hasLoginUser() && MTAccount.g();
    }

    public static boolean isValidUid(final long uid) {
        // Zero is the value written by logout and by saveLoginUserId for non-positive ids, so zero
        // and any negative id mean no user.
        return uid > 0;
    }

    public static boolean hasAccessToken(final OauthBean oauthBean) {
        return oauthBean != null
                && !TextUtils.isEmpty(oauthBean.getAccess_token());
    }

    public static boolean isValidUser(final UserBean userBean) {
        // Null is checked before getId() is unboxed, because comparing a null Long with 0 would
        // throw.
        return userBean != null
                && userBean.getId() != null
                && userBean.getId() > 0;
    }

    @Nullable
    public static UserBean getLoginUser() {
        // Returns null when logged out; otherwise it returns whatever the local user database
        // holds for the stored id.
        return isLoggedIn() ?
                UserDatabaseManager.getInstance().getUserById(getLoginUserId()) :
                null;
    }

    /**
     * 用户登入时，保存登入用户的id
     */
    public static void saveLoginUserId(final long id) {
        // Non-positive ids are stored as 0 (for example, -5 becomes 0), so a bad id reads back as
        // logged out.
        final long uid = id > 0 ? id : 0;
        Debug.a("AccessTokenKeeper", "setMeipaiUserLogin uid = " + uid);
        SharedPreferencesUtils.putLong(ACCOUNT_CONFIG, PREFERENCES_MEIPAI_LOGIN_USER_ID, uid);
    }

    public static long getLoginUserId() {
        // MODE_MULTI_PROCESS makes the file reload when it is opened, so a value written by
        // another process is picked up; a missing key gives 0.
        SharedPreferences configs = BaseApplication.a().getSharedPreferences(ACCOUNT_CONFIG,
                Context.MODE_MULTI_PROCESS);
        return configs.getLong(PREFERENCES_MEIPAI_LOGIN_USER_ID, 0L);
    }

    public static OauthBean getOauthBean() {
        final OauthBean bean = new OauthBean();

        // When logged out, every field is set to an empty string, zero or null, so callers always
        // get an object rather than null.
        if (!isLoggedIn()) {
            bean.setAccess_token("");
            bean.setExpires_at(0);
            bean.setRefresh_token("");
            bean.setRefresh_expires_at(0);
            bean.setUser(null);

        } else {
            // The tokens come from the SDK bean, but the user is a fresh UserBean holding only the
            // stored id, not the database copy.
            final AccountSdkLoginConnectBean sdkBean = getSdkLoginBean();
            bean.setAccess_token(sdkBean.getAccess_token());
            bean.setExpires_at(sdkBean.getExpires_at());
            bean.setRefresh_token(sdkBean.getRefresh_token());
            bean.setRefresh_expires_at(sdkBean.getRefresh_expires_at());

            final UserBean localsUser = new UserBean();
            localsUser.setId(getLoginUserId());
            bean.setUser(localsUser);
        }

        return bean;
    }

    public static String getSdkUid() {
        // LoginWorker sends this uid with its token in both the verify request and the register
        // request.
        return AccountSdk.e(AccountSdk.g());
    }

    /**
     * Clear the saved login user id and log out of the account SDK.
     */
    public static void logout() {
        Debug.a("AccessTokenKeeper", "logout");
        // The local id is cleared before MTAccount.f(), so isLoggedIn is already false during that
        // call.
        clearLoginUserId();
        MTAccount.f();
    }

    /**
     * 有网络且未在刷新时，刷新账户 token
     */
    public static void refreshToken2() {
        // Returns silently when a refresh is in flight or no network is available; the flag is set
        // only after the network check passes.
        if (!refreshing) {
            if (com.renvozo.library.util.net.NetworkUtils.isNetworkAvailable(BaseApplication.a())) {
                refreshing = true;
                if (ApplicationConfigure.isAlphaOrInternal()) {
                    Debug.a("AccessTokenKeeper", " call MTAccountWorker#refreshToken()");
                }
                MTAccount.a(new k.a_2() {
                    @Override
                    public void a(int errorCode, String errorMsg) {
                        // Cleared whatever the error code is, so the next refreshToken2 call can
                        // start a new refresh.
                        refreshing = false;
                        if (ApplicationConfigure.isAlphaOrInternal()) {
                            Debug.a("AccessTokenKeeper", "refreshToken() on MTAccountWorker code=" + errorCode + ", msg=" + errorMsg);
                        }
                    }
                });
            }
        }
    }

    /*-------------------------- other names used by callers -----------------*/

    public static boolean a() {
        return isLoggedIn();
    }

    public static boolean isUserLogin() {
        return isLoggedIn();
    }

    public static boolean isUserValid(final UserBean userBean) {
        return isValidUser(userBean);
    }

    public static OauthBean getAccessToken() {
        return getOauthBean();
    }

    public static OauthBean readAccessToken() {
        return getOauthBean();
    }

    public static OauthBean getAccount() {
        return getOauthBean();
    }

    public static void f() {
        logout();
    }

    /*-------------------------- privates -------------------------------------*/

    private static boolean hasLoginUser() {
        return isValidUid(getLoginUserId());
    }

    private static void clearLoginUserId() {
        // Writes 0 rather than removing the key, which matches the default that getLoginUserId
        // returns for a missing key.
        SharedPreferencesUtils.putLong(ACCOUNT_CONFIG, PREFERENCES_MEIPAI_LOGIN_USER_ID, 0L);
    }

    private static AccountSdkLoginConnectBean getSdkLoginBean() {
        return m.b(AccountSdk.g());
    }
}
