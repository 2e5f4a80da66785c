/*
 * Tracks one CommonDialog. The constructor registers this object as the dialog's key listener, and
 * the report methods log show, go and close events under APIAlertDialog. Go and close also set a
 * handled flag. Until that flag is set, the first back key dismisses the dialog with state loss
 * allowed and is consumed; after that, back keys pass through.
 */
package com.renvozo.meipaimv.statistics;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.renvozo.meipaimv.dialog.CommonDialog;

public class DialogBackKeyListener implements DialogInterface.OnKeyListener{
    private static final String EVENT = "APIAlertDialog";
    private final CommonDialog dialog;
    /**
     * Set by onDismiss or onCancel and never reset to false.
     */
    private boolean handled;

    public DialogBackKeyListener(CommonDialog dialog) {
        this.dialog = dialog;
        dialog.setOnKeyListener(this);
    }

    public void onDismiss() {
        handled = true;
    }

    public void onCancel() {
        handled = true;
    }

    public void onShow() {
        ;
    }

    /**
     * 统计弹窗的展示、点击与关闭
     */
    public void reportShow() {
        onShow();
        StatisticsManager.logEvent(EVENT, "action", "show");
    }

    public void reportGoClick() {
        onDismiss();
        StatisticsManager.logEvent(EVENT, "action", "go");
    }

    public void reportClose() {
        onCancel();
        StatisticsManager.logEvent(EVENT, "action", "close");
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consume = false;
        // Back sends both a key-down and a key-up, but the first one sets handled, so the dialog
        // is dismissed only once.
        if (!handled && keyCode == KeyEvent.KEYCODE_BACK) {
            onDismiss();
            this.dialog.dismissAllowingStateLoss();
            consume = true;
        }
        return consume;
    }
}
