/* Stand-in for the Weibo platform's app settings (app key, redirect URL, scope). */
package com.renvozo.libmtsns.SinaWeibo;

public interface PlatformSinaWeiboConfig {
    String getAppKey();

    String getRediretUrl();

    String getScope();
}
