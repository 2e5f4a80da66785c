/*
 * Tells the user by toast that the campaign in the scheme is not supported, and opens the main or
 * startup screen only when the app is not already running.
 */
package com.renvozo.meipaimv.scheme.handlers;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeHandler;
import com.renvozo.meipaimv.scheme.SchemeManager;
import com.renvozo.meipaimv.util.AppUtils;

/**
 * 暂不支持的活动
 */
public class UnsupportedCampaignSchemeHandler extends SchemeHandler {

    @Override
    public void handle(@NonNull Activity host, @NonNull SchemeData schemeData) {
        UiHelper.showToastById(R.string.unsupported_campaign);
        // A running app is left on its current screen after the toast; otherwise the main or
        // startup screen is opened.
        if (!AppUtils.isAppRunning(host)) {
            SchemeManager.startMainOrStartup(host);
        }
    }
}
