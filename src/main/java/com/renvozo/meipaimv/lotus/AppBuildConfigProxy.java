/*
 * Supplies fixed build values for the AppBuildConfigImpl key: version code 1000, and both debug
 * mode and the all-AB-testing switch off.
 */
package com.renvozo.meipaimv.lotus;

import android.support.annotation.Keep;

import com.renvozo.library.lotus.base.LotusProxy;

@Keep
@LotusProxy(AppBuildConfigImpl.TAG)
public class AppBuildConfigProxy {

    public int versionCode() {
        return 1000;
    }

    public String ApplicationId() {
        return "com.renvozo.yumyum";
    }

    public boolean openAllABTesting() {
        return false;
    }

    public boolean isDebug() {
        return false;
    }
}
