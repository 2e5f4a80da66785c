/* Stand-in for the Weibo platform (web sign-in and share): Weibo is not installed here (see a_2). */
package com.renvozo.libmtsns.SinaWeibo;

import android.content.Context;

import com.renvozo.libmtsns.framwork.platform.SnsPlatform;

public class PlatformSinaWeibo extends SnsPlatform {

    public PlatformSinaWeibo(Context context) {
        super(context);
    }

    @Override
    protected String notInstalledMessage(b params) {
        return "Weibo is not installed";
    }
}
