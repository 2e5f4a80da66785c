/*
 * Stand-in for the Weibo single-sign-on share platform: Weibo is not installed here, so SSO is
 * unavailable and shares and sign-ins are answered as such (see a_2). No app key is configured.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.content.Context;

public class PlatformWeiboSSOShare extends PlatformSinaWeibo implements PlatformSinaWeiboConfig {

    public PlatformWeiboSSOShare(Context context) {
        super(context);
    }

    /** Whether Weibo SSO can be used. */
    public static boolean a(Context context) {
        return false;
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getRediretUrl() {
        return "";
    }

    @Override
    public String getScope() {
        return "";
    }

    public static class ShareParams extends b {
        public String imagePath;
        public String text;

        public ShareParams() {
            super(2001);
        }
    }
}
