/*
 * Handles error code 11021 by showing an account-exception alert with the server's message. A
 * per-instance flag, the inherited dialog check and an alive-activity check keep a second alert
 * from stacking. The listener hears onShow right after the dialog is shown and onDismiss when it
 * closes.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.ActivityUtils;

public class AccountBannerProcessor extends BaseErrorProcessor {

    private static final String DIALOG_TAG = "account_banner_dialog_tag";

    /**
     * Kept per processor instance. ErrorHandler creates one instance, so in practice it is one
     * flag for the app.
     */
    private boolean dialogShowing = false;

    @Override
    public boolean matches(ErrorBean errorBean) {
        return errorBean.getError_code() == 11021;
    }

    @Override
    public void handleError(FragmentActivity activity, ErrorBean errorBean, final DialogListener listener) {
        // Skips silently when this processor's own alert is up, when the inherited
        // isDialogShowing() is true, or when the activity is finishing or destroyed.
        if (dialogShowing || isDialogShowing() || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        // Set before building the dialog, so a repeat call during show returns at the guard above.
        dialogShowing = true;

        ErrorLogger.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(), " handleError");

        CommonAlertDialogFragment dialogFragment = new CommonAlertDialogFragment.AlertDialogBuilder(activity)
                .setMessage(errorBean.getError())
                .setTitle(R.string.account_exception)
                .setCancelable(true)
                .setPositiveButton(R.string.button_sure, null)
                .build();
        dialogFragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
        // The listener is attached after show(), and it is the only place the flag is cleared. If
        // it never fires, later 11021 errors stay blocked.
        dialogFragment.setOnDismissListener(new CommonAlertDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss(DIALOG_TAG);
                }
                dialogShowing = false;
            }
        });

        if (listener != null) {
            listener.onShow(DIALOG_TAG);
        }
    }

}
