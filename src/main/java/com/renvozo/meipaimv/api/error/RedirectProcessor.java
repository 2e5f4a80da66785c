/*
 * Handles error code 99999 by opening the redirect URL the server sent, in the in-app web page, as
 * long as no dialog is showing.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

public class RedirectProcessor extends BaseErrorProcessor {

    @Override
    public boolean matches(ErrorBean errorBean) {
        return errorBean.getError_code() == 99999;
    }

    @Override
    public void handleError(FragmentActivity activity, ErrorBean errorBean, DialogListener dialogListener) {
        // Returns without logging when the bean has no redirect payload or the inherited dialog
        // check is true.
        if (errorBean.getTrigger_redirect() == null || isDialogShowing()) {
            return;
        }
        String redirectUrl = errorBean.getTrigger_redirect().getRedirect_url();
        // An empty or null URL is also dropped silently.
        if (TextUtils.isEmpty(redirectUrl)) {
            return;
        }
        ErrorLogger.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(), " handleError");
        // The activity is not checked for being alive here, unlike the dialog processors. The
        // second builder argument is passed as an empty string.
        WebLauncher.launch(activity, new LaunchWebParams.Builder(redirectUrl, "").build());
    }

}
