/*
 * Shows short toasts using a context stored by init; before init, or after init(null), toast does
 * nothing.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    static Context mContext;

    private static boolean checkContext() {
        return mContext != null;
    }

    public static void init(Context context) {
        mContext = context;
    }

    public static void toast(String text) {
        if(checkContext()) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }
}
