/*
 * Handles error codes 11041 and 11044 with one account-exception alert built from the server's
 * message. The buttons depend on the code: 11041 offers the change-password page plus Cancel, and
 * 11044 offers only a confirm button. It uses the same guards and listener calls as the other
 * dialog processors.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.account.AccountWorkerProxy;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.ActivityUtils;

public class UnbindPhoneProcessor extends BaseErrorProcessor {

    private static final String DIALOG_TAG = "unbind_phone_tag";

    private boolean dialogShowing = false;

    @Override
    public boolean matches(ErrorBean errorBean) {
        int error_code = errorBean.getError_code();
        // Both codes share the single dialogShowing flag, so an open 11041 alert also blocks a
        // following 11044 one.
        return error_code == 11041 || error_code == 11044;
    }

    @Override
    public void handleError(final FragmentActivity activity, ErrorBean errorBean, final DialogListener listener) {
        if (dialogShowing || isDialogShowing() || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        dialogShowing = true;

        ErrorLogger.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(), " handleError");
        // Read again so the button branch below matches the code that passed matches().
        int error_code = errorBean.getError_code();

        CommonAlertDialogFragment.AlertDialogBuilder builder = new CommonAlertDialogFragment.AlertDialogBuilder(activity)
                .setMessage(errorBean.getError())
                .setTitle(R.string.account_exception)
                .setCancelable(true)
                .setShowPositive(false);

        if (error_code == 11041) {
            builder
                    .setNeutralButton(R.string.account_modify_pwd, new CommonAlertDialogFragment.ButtonClickListener() {
                        @Override
                        public void onClick(int viewId) {
                            // Uses the activity captured when the dialog was built; the click does
                            // not check that it is still alive.
                            AccountWorkerProxy.startModifyPasswordPage2(activity);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
        } else if (11044 == error_code) {
            // Confirm-only dialog with no click action. Any other code would get no buttons, but
            // matches() lets through only 11041 and 11044.
            builder
                    .setPositiveButton(R.string.btn_dialog_make_sure_yes, null);
        }

        CommonAlertDialogFragment dialogFragment = builder.build();
        dialogFragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
        dialogFragment.setOnDismissListener(new CommonAlertDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss(DIALOG_TAG);
                }
                // Reset only from the dismiss callback, after the listener, so both codes stay
                // blocked until this alert closes.
                dialogShowing = false;
            }
        });

        if (listener != null) {
            listener.onShow(DIALOG_TAG);
        }
    }

}
