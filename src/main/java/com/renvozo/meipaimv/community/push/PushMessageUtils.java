/*
 * Updates the launcher badge counts for an incoming message intent and does nothing while
 * notifications are off. With a RemindBean, its unread count becomes the user-center count, the
 * friends count is zeroed, and the scheme count goes up by one when the intent is unlisted.
 * Without a RemindBean, an unlisted intent only triggers refreshBadge.
 */
package com.renvozo.meipaimv.community.push;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.bean.RemindBean;

public final class PushMessageUtils {


    /**
     * Message types that are treated as listed, so they never count toward the scheme badge.
     */
    private static final String[] messageTypes = new String[]{"at", "follow", "comment", "like"};

    public static void updateBadge(Intent intent, RemindBean remindBean) {
        Application context = BaseApplication.getApplication();
        if(!BadgeManager.isNotificationEnabled(context)) {
            return;
        }
        if (remindBean == null) {
            if (isUnlistedMessage(intent)) {
                BadgeManager.refreshBadge(context);
            }
        } else {
            BadgeManager.updateBadgeCounts(context, 0, remindBean.getUnreadMessageCount(), isUnlistedMessage(intent));
        }
    }

    /**
     * Example: no data URI gives false; host "message" with type "like" or no type gives false;
     * type "gift" gives true; any other host gives true.
     */
    private static boolean isUnlistedMessage(Intent intent) {
        boolean isFromPush = false;
        if(intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            if("message".equals(uri.getHost())) {
                String type = uri.getQueryParameter("type");
                if (TextUtils.isEmpty(type)) {
                    return false;
                }
                for (String s : messageTypes) {
                    if(s.equals(type)) {
                        return false;
                    }
                }
            }
            isFromPush = true;
        }
        return isFromPush;
    }


}
