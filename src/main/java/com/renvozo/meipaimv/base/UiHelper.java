/*
 * Static UI helpers: toasts that skip null or empty text, a process-wide guard against repeated
 * taps, and a fragment swap. Every toast path ends in ToastUtils, and showToastOnUiThread moves to
 * the main thread first when needed. The tap guard keeps one shared timestamp, so all callers of
 * isDoubleClick and checkDoubleClick share a single window, and the synchronized methods keep its
 * read-and-update atomic.
 */
package com.renvozo.meipaimv.base;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.toast.ToastUtils;

public class UiHelper {

    /**
     * Earliest SystemClock.elapsedRealtime value, in ms, at which the next action passes; the
     * starting 0 lets the first call through.
     */
    private static long lastActionTime = 0;

    public static void showDefaultToast(String message) {
        showToastWithDuration(message, ToastUtils.DURATION_SHORT);
    }

    public static void showToastById(int id) {
        // An unknown id makes Resources.getString throw Resources.NotFoundException before any
        // toast is attempted.
        final Resources resources = BaseApplication.getApplication().getResources();
        String msg = resources.getString(id);
        showToastWithDuration(msg, ToastUtils.DURATION_SHORT);
    }

    public static void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(message);
        }
    }

    public static void showToastText(String message) {
        showToast(message);
    }

    public static void showToastWithDuration(String message, int duration) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToastWithDuration(message, duration);
        }
    }

    /**
     * Off the main thread with a null target, no toast is shown.
     */
    public static void showToastOnUiThread(final Activity target, final String message, final int duration) {

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastWithDuration(message, duration);
        } else {
            if (target != null) {
                target.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastWithDuration(message, duration);
                    }
                });
            }
        }
    }

    /**
     * Fixed 300 ms window, sharing lastActionTime with every other checkDoubleClick caller.
     */
    public static synchronized boolean isDoubleClick() {
        return checkDoubleClick(300);
    }


    /**
     * The operation is only allowed once within the time limit.
     */
    public static synchronized boolean checkDoubleClick(long elapsedTime) {
        boolean isDoubleClick = true;
        // With elapsedTime 300: at clock 1000 and lastActionTime 0, next is 1300, which differs,
        // so the call passes and stores 1300. At 1200, next stays 1300, which is equal, so it is a
        // double click. At 1300 or later a new window opens.
        long nextAllowedTime = nextAllowedTime(elapsedTime, lastActionTime);

        if (nextAllowedTime != lastActionTime) {
            isDoubleClick = false;
            lastActionTime = nextAllowedTime;
        }

        return isDoubleClick;
    }

    /**
     * Returns now plus elapsedTime once the clock has reached lastActionTime, and lastActionTime
     * unchanged otherwise. The caller reads an unchanged result as a blocked action.
     */
    public static synchronized long nextAllowedTime(long elapsedTime, long lastActionTime) {
        long nextAllowedTime = 0;
        if (SystemClock.elapsedRealtime() >= lastActionTime) {
            nextAllowedTime = SystemClock.elapsedRealtime() + elapsedTime;
        } else {
            nextAllowedTime = lastActionTime;
        }
        return nextAllowedTime;
    }


    /**
     * 替换当前Fragment
     *
     * @param fragmentActivity
     * @param fragment         需要显示的Fragment
     * @param tag              Fragment的TAG
     * @param hasBackStack     是否加入到返回堆栈
     * @param containViewId    容器的ID
     */
    public static void replaceFragment(FragmentActivity fragmentActivity, Fragment fragment, String tag, int containViewId, boolean hasBackStack, boolean hasCommitLoss) {
        if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(containViewId, fragment, tag);
            if (hasBackStack) {
                // The tag is also the back stack entry name, so the entry can be popped by that
                // name.
                transaction.addToBackStack(tag);
            }
            // commitAllowingStateLoss does not throw after the activity has saved its state, but
            // the change can be lost when that state is restored.
            transaction.commitAllowingStateLoss();
        }
    }
}
