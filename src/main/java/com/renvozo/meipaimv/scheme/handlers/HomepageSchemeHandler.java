/*
 * Opens a user's homepage for a scheme whose id parameter is the user id. The intent is built
 * through HomepageLauncher with statistics source 10. An invalid id sends the user to the main or
 * startup screen instead. A null intent from the launcher ends the call with nothing opened.
 */
package com.renvozo.meipaimv.scheme.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeHandler;
import com.renvozo.meipaimv.scheme.SchemeManager;
import com.renvozo.meipaimv.scheme.SchemeUriParams;

/**
 * 个人主页
 */
public class HomepageSchemeHandler extends SchemeHandler {

    @Override
    public void handle(@NonNull Activity host, @NonNull SchemeData schemeData) {
        Uri schemeUri = schemeData.getSchemeUri();
        long uid = SchemeUriParams.getId(schemeUri);
        if (!AccountHelper.isValidUid(uid)) {
            SchemeManager.startMainOrStartup(host);
            return;
        }

        // Read here but attached only when non-empty, so an empty trunk value adds no
        // EXTRA_TRUNK_PARAMS extra.
        String trunkParams = SchemeUriParams.getTrunkParams(schemeUri);

        // The bean carries only the uid taken from the scheme.
        final UserBean userBean = new UserBean(uid);

        HomepageLaunchParams params =
            new HomepageLaunchParams.HomepageLaunchParamsBuilder(userBean)
                .statisticsFrom(10)
                .build();

        final Intent intent = HomepageLauncher.buildIntent(host, params);
        // Unlike the invalid-uid case above, no fallback screen is opened here.
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(trunkParams)) {
            intent.putExtra("EXTRA_TRUNK_PARAMS", trunkParams);
        }
        SchemeManager.startIntent(host, intent);
    }
}
