/*
 * Stand-in for the account SDK's entry point: sign-in state from the saved sign-in (see m), and
 * the login page, which is the SDK's login popup (phone login; "more" opens its email login), also
 * its safety verification page.
 */
package com.renvozo.library.account.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkLoginDataBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.login.activity.AccountSdkLoginActivity;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.k;
import com.renvozo.library.account.util.m;

public class MTAccount {

    /** Whether an account is signed in. */
    public static boolean g() {
        AccountSdkLoginConnectBean bean = m.b(AccountSdk.g());
        return bean != null && !TextUtils.isEmpty(bean.getAccess_token());
    }

    /** Signs out. */
    public static void f() {
        m.clear();
    }

    /** The signed-in user's data as JSON. */
    public static String d() {
        return m.getUser();
    }

    /**
     * Refreshes the token. There is no refresh call here: a signed-in account keeps its tokens
     * and is answered 0, a signed-out one -1.
     */
    public static void a(final k.a_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (g()) {
                    callback.a(0, "");
                } else {
                    callback.a(-1, "not logged in");
                }
            }
        });
    }

    public static void openLoginPage(Activity activity, String title) {
        open(activity, new AccountSdkLoginDataBean(1, title));
    }

    public static void openDefaultLoginPage(Activity activity) {
        open(activity, new AccountSdkLoginDataBean(0, ""));
    }

    /** The safety verification page: the phone login popup, where the phone's code verifies the account. */
    public static void openSafetyVerifyPage(Activity activity) {
        open(activity, new AccountSdkLoginDataBean(0, activity.getString(com.renvozo.library.account.R.string.accountsdk_safety_verify)));
    }

    private static void open(Activity activity, AccountSdkLoginDataBean data) {
        Intent intent = new Intent(activity, AccountSdkLoginActivity.class);
        intent.putExtra("accountSdkLoginDataBean", data);
        activity.startActivity(intent);
    }

    /** Signs in through a third-party platform and takes the results of its pages. */
    public interface PlatformLoginHandler {
        void login(Activity activity, Fragment fragment, AccountSdkPlatform platform, int requestCode);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** A third-party platform's token. */
    public static class PlatformToken {
        private final String accessToken;

        public PlatformToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
