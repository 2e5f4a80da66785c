/*
 * Static hook that takes a Dialog and leaves it unchanged.
 */
package com.renvozo.meipaimv.dialog;

import android.app.Dialog;

public class DialogHelper {
    public static void prepareDialog(Dialog dialog) {
        // 目前不做任何处理
    }
}
