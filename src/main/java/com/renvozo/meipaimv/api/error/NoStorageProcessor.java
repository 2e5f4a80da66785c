/*
 * Handles error code -2 by showing a fixed, resource-based alert about missing storage. It ignores
 * the server's message text and uses a static flag to allow only one such alert at a time.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.ActivityUtils;

public class NoStorageProcessor extends BaseErrorProcessor {

    private static final String DIALOG_TAG = "account_no_storage_dialog_tag";

    /**
     * Static, so it is shared by every instance of this class, unlike the per-instance flags in
     * the other processors.
     */
    private static boolean dialogShowing = false;

    @Override
    public boolean matches(ErrorBean errorBean) {
        return errorBean.getError_code() == -2;
    }

    @Override
    public void handleError(FragmentActivity activity, ErrorBean errorBean, final DialogListener listener) {
        // Unlike the other dialog processors it skips the inherited isDialogShowing() check, so
        // this alert can appear while another processor's dialog is up.
        if (dialogShowing || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        dialogShowing = true;

        ErrorLogger.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(), " handleError");

        // setCancelable is not called here, so cancel behaviour is whatever the builder's default
        // is.
        CommonAlertDialogFragment dialogFragment = new CommonAlertDialogFragment.AlertDialogBuilder(activity)
                .setTitle(R.string.error_no_storage_title)
                .setMessage(R.string.error_no_storage_content)
                .setPositiveButton(R.string.error_no_storage_confirm, null)
                .build();
        dialogFragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
        dialogFragment.setOnDismissListener(new CommonAlertDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cleared before the listener runs, the reverse of the other processors. A -2
                // error raised from the host's onDismiss can therefore open a new alert.
                dialogShowing = false;
                if (listener != null) {
                    listener.onDismiss(DIALOG_TAG);
                }
            }
        });

        if (listener != null) {
            listener.onShow(DIALOG_TAG);
        }
    }

}
