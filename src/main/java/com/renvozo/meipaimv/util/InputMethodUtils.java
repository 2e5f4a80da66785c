/*
 * Shows or hides the soft keyboard through the InputMethodManager obtained from the application,
 * acting only while the given activity is non-null and not finishing.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

/**
 * 操作键盘的方法类
 */
public class InputMethodUtils {

    private static final String TAG = InputMethodUtils.class.getName();

    /**
     * 隐藏软键盘
     *
     * @param v 参照view
     */
    public static void hideSoftInput(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) BaseApplication.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view with no window token is not attached to a window, so there is nothing to hide
        // from and the call is skipped.
        if (imm != null && v != null && v.getWindowToken() != null
            && isActivityAlive(activity)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     *
     * @param editText 参照view
     */
    public static void showSoftInput(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) BaseApplication.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isActivityAlive(activity) && imm != null && editText != null) {
            try {
                // The keyboard is shown for editText, so it is given focus first if it lacks it.
                // Any exception is only logged, not thrown.
                if (!editText.hasFocus()) {
                    editText.requestFocus();
                }
                imm.showSoftInput(editText, 0);
            } catch (Exception e) {
                Debug.w(TAG, e);
            }
        }
    }

    /**
     * 校验activity还能否继续操作
     *
     * @param activity 上下文activity
     * @return true 还可以操作
     */
    public static boolean isActivityAlive(Activity activity) {
        // A finishing activity counts as gone even while it is still on screen.
        return activity != null && !activity.isFinishing();
    }
}
