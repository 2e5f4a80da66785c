/*
 * Handles error code 11031 by opening the user-free web page in the in-app browser, with URL
 * checking and the menu turned off.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.util.UrlUtils;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

/**
 * Web页面处理
 */
public class WebPageProcessor extends BaseErrorProcessor {

    @Override
    public boolean matches(ErrorBean errorBean) {
        return errorBean.getError_code() == 11031;
    }

    @Override
    public void handleError(FragmentActivity activity, ErrorBean errorBean, DialogListener dialogListener) {
        // The only guard is the inherited dialog check. There is no alive-activity or repeat
        // check, so every 11031 opens the page again.
        if (isDialogShowing()) {
            return;
        }

        ErrorLogger.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(), " handleError");
        // The target comes from UrlUtils.getUserFreeUrl() rather than from the error bean, so the
        // server's message is not used.
        WebLauncher.launch(activity, new LaunchWebParams.Builder(UrlUtils.getUserFreeUrl(), "")
                .setCheckUrl(false)
                .setShowMenu(false)
                .build());
    }

}
