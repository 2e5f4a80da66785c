/*
 * Handles error code 10120 by sending the user to the safety-verification page instead of showing
 * a dialog.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.account.AccountWorkerProxy;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.util.ActivityUtils;

public class LogoutProcessor extends BaseErrorProcessor {

    @Override
    public boolean matches(ErrorBean errorBean) {
        // Matches only 10120; it is checked after the three processors registered before it in
        // ErrorHandler.
        return errorBean.getError_code() == 10120;
    }

    @Override
    public void handleError(FragmentActivity activity, ErrorBean errorBean, final DialogListener listener) {
        // There is no own flag here, so repeat 10120 errors each start the page again while no
        // dialog is showing and the activity is alive.
        if (isDialogShowing() || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        ErrorLogger.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(), " handleError");

        // The listener is never called on this path, so the host gets no onShow or onDismiss.
        AccountWorkerProxy.startSafetyVerifyPage(activity);
    }

}
