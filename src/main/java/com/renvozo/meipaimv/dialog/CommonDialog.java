package com.renvozo.meipaimv.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

/**
 * Base of the app's dialog fragments. It is its dialog's key listener and hands keys to the
 * listener set with {@link #setOnKeyListener}, so a key listener can be given before the dialog
 * exists.
 */
public class CommonDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    private DialogInterface.OnKeyListener onKeyListener;

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        this.onKeyListener = listener;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && onKeyListener != null) {
            dialog.setOnKeyListener(this);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return onKeyListener != null && onKeyListener.onKey(dialog, keyCode, event);
    }
}
