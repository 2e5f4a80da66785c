/*
 * Handles error code -4 by showing an alert titled for missing internet permission, with the
 * server's message. It uses the same flag, inherited check and alive-activity guard as the other
 * dialog processors, and it reports show and dismiss to the listener.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.ActivityUtils;

public class InternetPermissionProcessor extends BaseErrorProcessor {

    private static final String DIALOG_TAG = "InternetPermissionProcessor_dialog";

    private boolean dialogShowing = false;

    @Override
    public boolean matches(ErrorBean errorBean) {
        // Negative code, unlike the positive server codes the other processors match.
        return errorBean.getError_code() == -4;
    }

    @Override
    public void handleError(FragmentActivity activity, ErrorBean errorBean, final DialogListener listener) {
        // Returns without a dialog or a log when an alert from this instance is up, the inherited
        // check is true, or the activity is gone.
        if (dialogShowing || isDialogShowing() || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        // Raised before show so repeat errors are ignored until the dismiss callback clears it.
        dialogShowing = true;

        CommonAlertDialogFragment dialogFragment = new CommonAlertDialogFragment.AlertDialogBuilder(activity)
                .setMessage(errorBean.getError())
                .setTitle(R.string.error_no_internet_permission)
                .setCancelable(true)
                .setPositiveButton(R.string.button_sure, null)
                .build();
        dialogFragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
        dialogFragment.setOnDismissListener(new CommonAlertDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss(DIALOG_TAG);
                }
                // Cleared after the listener runs, so the flag is still true while the host
                // handles onDismiss.
                dialogShowing = false;
            }
        });

        if (listener != null) {
            listener.onShow(DIALOG_TAG);
        }
    }
}
