/*
 * Stand-in for the account SDK's settings. The account service is the app's API host; third-party
 * sign-in goes to the share library's platforms, which answer that their app is not installed,
 * and the page shows that answer.
 */
package com.renvozo.library.account.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.libmtsns.framwork.platform.SnsListener;
import com.renvozo.libmtsns.framwork.platform.SnsPlatform;
import com.renvozo.libmtsns.framwork.result.SnsResult;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.meipaimv.config.ApplicationConfigure;

public class AccountSdk {
    private static final String CLIENT_ID = "app-android";

    public static String getApiHost() {
        return ApplicationConfigure.getHost();
    }

    public static String getClientSecret() {
        return "";
    }

    public static MTAccount.PlatformLoginHandler getPlatformLoginHandler() {
        return PLATFORM_LOGIN;
    }

    /** Signs in through the platform's app: its answer (not installed) is shown on the page. */
    private static final MTAccount.PlatformLoginHandler PLATFORM_LOGIN = new MTAccount.PlatformLoginHandler() {
        @Override
        public void login(final Activity activity, Fragment fragment, AccountSdkPlatform platform, int requestCode) {
            Class<? extends SnsPlatform> cls = platform == AccountSdkPlatform.SINA ? PlatformSinaWeibo.class
                    : platform == AccountSdkPlatform.QQ ? PlatformTencent.class
                    : platform == AccountSdkPlatform.WECHAT ? PlatformWeixin.class : null;
            if (cls == null) {
                Toast.makeText(activity, platform.name() + " sign-in is not available", Toast.LENGTH_SHORT).show();
                return;
            }
            SnsPlatform sns = SnsFramework.getPlatform(activity, cls);
            sns.setListener(new SnsListener() {
                @Override
                public void onResult(SnsPlatform p, int action, SnsResult result, Object... others) {
                    Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            sns.authorize();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            SnsFramework.onActivityResult(requestCode, resultCode, data);
        }
    };

    /** The client id. */
    public static String g() {
        return CLIENT_ID;
    }

    /** The signed-in account's uid, null when signed out. */
    public static String e(String clientId) {
        AccountSdkLoginConnectBean bean = m.b(clientId);
        return bean == null ? null : bean.getUid();
    }
}
