/*
 * Finds the saved token of one third-party platform on the user from AccountHelper.getLoginUser
 * and wraps it in an MTAccount.PlatformToken.
 */
package com.renvozo.meipaimv.account.worker;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.ExternalPlatformBean;
import com.renvozo.meipaimv.bean.UserBean;

/**
 * 读取登录用户已保存的第三方平台 token
 */
public class PlatformTokenHelper {

    /**
     * Never null; its token is null when the login user has none for the platform.
     */
    public static MTAccount.PlatformToken getToken(AccountSdkPlatform platform) {
        UserBean user = AccountHelper.getLoginUser();
        ExternalPlatformBean bean = null;
        if (user != null) {
            // Only SINA, QQ, WECHAT and FACEBOOK map to a bean; any other platform, or a null one,
            // leaves bean null.
            if (AccountSdkPlatform.SINA.equals(platform)) {
                bean = user.getWeibo();
            } else if (AccountSdkPlatform.QQ.equals(platform)) {
                bean = user.getQq();
            } else if (AccountSdkPlatform.WECHAT.equals(platform)) {
                bean = user.getWeixin();
            } else if (AccountSdkPlatform.FACEBOOK.equals(platform)) {
                bean = user.getFacebook();
            }
        }
        // A missing user and an unbound platform both end here with a null token inside a non-null
        // result.
        return new MTAccount.PlatformToken(bean == null ? null : bean.getToken());
    }
}
