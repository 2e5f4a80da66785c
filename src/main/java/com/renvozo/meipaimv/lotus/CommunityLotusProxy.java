/*
 * Links the community-module key to app classes. Install state is read from and written to
 * StartupActivity's static field, scheme handling goes to SchemeManager, and the test
 * configuration screen is opened from the given activity.
 */
package com.renvozo.meipaimv.lotus;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.renvozo.library.lotus.base.LotusProxy;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.StartupActivity;
import com.renvozo.meipaimv.community.test.TestConfigActivity;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeManager;

/**
 * 实现社区模块的接口
 *
 */
@Keep
@LotusProxy("CommunityLotusImpl")
public class CommunityLotusProxy {

    public int getInstallState() {
        return StartupActivity.installState;
    }

    /**
     * Writes a static field, so the new value is seen by every reader of
     * StartupActivity.installState in the process.
     */
    public void setInstallState(int installState) {
        StartupActivity.installState = installState;
    }

    /**
     * Returns whatever SchemeManager.handle returns, with all four arguments passed on unchanged.
     */
    public boolean handleScheme(@NonNull Activity activity, @NonNull SchemeData schemeData, boolean isExternal, boolean jumpToMain) {
        return SchemeManager.handle(activity, schemeData, isExternal, jumpToMain);
    }

    public void startTestActivity(BaseActivity baseActivity) {
        baseActivity.startActivity(new Intent(baseActivity, TestConfigActivity.class));
    }
}
