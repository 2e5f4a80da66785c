/*
 * Opens the follow or fan list for one user. The user comes from the scheme's uid parameter, or
 * from the logged-in account when that uid is not valid. The constructor flag fixes which tab is
 * preselected for every scheme this instance handles. When neither id passes isValidUid, the main
 * or startup screen is opened instead.
 */
package com.renvozo.meipaimv.scheme.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.community.homepage.UserFriendsOrFansActivity;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeHandler;
import com.renvozo.meipaimv.scheme.SchemeManager;
import com.renvozo.meipaimv.scheme.SchemeUriParams;

/**
 * 用户关注/粉丝列表
 */
public class FriendsOrFansSchemeHandler extends SchemeHandler {
    private final boolean fans;

    public FriendsOrFansSchemeHandler(boolean isFans) {
        this.fans = isFans;
    }

    @Override
    public void handle(@NonNull Activity host, @NonNull SchemeData schemeData) {
        Uri schemeUri = schemeData.getSchemeUri();
        // Gives -1 when the uid parameter is absent.
        long uid = SchemeUriParams.getLongParam(schemeUri, "uid", -1);
        long loginUserId = AccountHelper.getLoginUserId();
        if (AccountHelper.isValidUid(loginUserId) || AccountHelper.isValidUid(uid)) {
            // The scheme's uid wins over the login id; e.g. uid=42 opens user 42 even while
            // another account is logged in.
            long finalUid = AccountHelper.isValidUid(uid) ? uid : loginUserId;
            // Fans use tab index 3 and follows use index 2, passed under extra_tab_execute.
            int feedsInitTabIdx = fans ? 3 : 2;
            final Intent intent = new Intent(host, UserFriendsOrFansActivity.class);
            intent.putExtra("extra_uid", finalUid);
            intent.putExtra("extra_tab_execute", feedsInitTabIdx);
            SchemeManager.startIntent(host, intent);
        } else {
            SchemeManager.startMainOrStartup(host);
        }
    }
}
