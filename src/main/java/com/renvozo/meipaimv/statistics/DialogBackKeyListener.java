package com.renvozo.meipaimv.statistics;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.renvozo.meipaimv.dialog.CommonDialog;

public class DialogBackKeyListener implements DialogInterface.OnKeyListener{
    private final CommonDialog dialog;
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

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consume = false;
        if (!handled && keyCode == KeyEvent.KEYCODE_BACK) {
            onDismiss();
            this.dialog.dismissAllowingStateLoss();
            consume = true;
        }
        return consume;
    }
}
