/*
 * Opens the user center on a message section chosen by the scheme's type parameter, and reports
 * through isNeedLogin that login is needed. getOpenMsgType maps the type string to a message type
 * number. That number reaches UserCenterActivity inside UserCenterLaunchParams under the param
 * extra. An empty or unknown type gives -1.
 */
package com.renvozo.meipaimv.scheme.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.community.user.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.community.user.usercenter.UserCenterLaunchParams;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeHandler;
import com.renvozo.meipaimv.scheme.SchemeManager;
import com.renvozo.meipaimv.scheme.SchemeUriParams;

/**
 * 个人中心消息
 */
public class UserCenterSchemeHandler extends SchemeHandler {
    @Override
    public boolean isNeedLogin() {
        return true;
    }

    /**
     * 将scheme中的type转换为要打开的消息类型，未知类型返回-1
     */
    private int getOpenMsgType(@NonNull String type) {
        // Also covers null, which TextUtils.isEmpty accepts; without this check a null type would
        // throw in the switch below.
        if (TextUtils.isEmpty(type)) {
            return -1;
        }
        // Matching is exact and case-sensitive, so "Comment" falls to default and yields -1.
        switch (type) {
            case "comment":
                return 7;
            case "like":
                return 8;
            case "follow":
                return 6;
            case "at":
                return 13;
            default:
                return -1;
        }
    }

    @Override
    public void handle(@NonNull Activity host, @NonNull SchemeData schemeData) {
        Uri schemeUri = schemeData.getSchemeUri();
        String type = SchemeUriParams.getType(schemeUri);
        // E.g. type=like gives 8; a missing or unknown type still opens the activity, with -1.
        int openMsgType = getOpenMsgType(type);
        UserCenterLaunchParams params = new UserCenterLaunchParams();
        params.setOpenMessageType(openMsgType);
        final Intent intent = new Intent(host, UserCenterActivity.class);
        intent.putExtra("param", params);
        SchemeManager.startIntent(host, intent);
    }
}
