/*
 * Reports soft keyboard open and close events for a root view by listening to global layout
 * passes. Constructing it with a non-null view registers it at once; unregister removes the
 * listener and resets the state, so a later register starts from closed. Each layout pass compares
 * heights, flips keyboardOpened only on a change, and calls the optional callback with the new
 * state. Repeated passes with the keyboard in the same state therefore produce no callbacks.
 */
package com.renvozo.meipaimv.util;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.ApplicationConfigure;

/**
 * 监测软键盘状态的
 */
@SuppressWarnings("unused")
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View rootView;
    /**
     * 是否已经注册监听器
     */
    private boolean registered = false;
    /**
     * 介面是否为Dialog
     */
    private boolean isDialog;
    /**
     * 上一次布局时根视图的高度
     */
    private int lastContentHeight = 0;
    /**
     * 当前键盘显示状态
     */
    private boolean keyboardOpened;
    private KeyboardStateCallback callback;
    private static final String TAG = KeyboardVisibilityListener.class.getSimpleName();

    public KeyboardVisibilityListener(View rootView, boolean isDialog) {
        if (rootView == null) {
            Debug.w(TAG, "rootView is null");
        } else {
            this.rootView = rootView;
            this.isDialog = isDialog;
            if (rootView != null) {
                register();
            }
        }
    }

    /**
     * Idempotent: the flag keeps the same listener from being added twice.
     */
    public void register() {
        if (!registered) {
            registered = true;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(KeyboardVisibilityListener.this);
        }
    }

    public void setCallback(KeyboardStateCallback callback) {
        this.callback = callback;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void unregister() {
        if (rootView == null) {
            return;
        }
        if (registered) {
            // removeOnGlobalLayoutListener exists from Jelly Bean on; older releases only have the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            registered = false;
            // Resetting to closed means the first change seen after registering again is an
            // opening.
            keyboardOpened = false;
        }
    }

    @Override
    public void onGlobalLayout() {
        int contentViewHeight = rootView.getRootView().getHeight();
        // Height logging runs only on alpha or internal builds.
        if (ApplicationConfigure.isAlphaOrInternal()) {
            Debug.w(TAG, "isDialog= " + isDialog + "  "
                    + "lastContentViewHeight= " + lastContentHeight + "  "
                    + "contentViewHeight= " + contentViewHeight + "  "
                    + "isSoftKeyboardOpened= " + keyboardOpened
            );
        }

        // Dialog mode compares against the height from the previous pass. On the first pass
        // lastContentHeight is 0, so no branch fires and the height is only recorded. A later drop
        // from 1200 to 700 reports open, and a rise back reports closed.
        if (isDialog) {
            //Dialog 通过根视图高度与上一次高度的比较判断软键盘状态
            if (!keyboardOpened && contentViewHeight < lastContentHeight) {
                //软键盘弹起
                keyboardOpened = true;
                if (callback != null) {
                    callback.onKeyboardStateChanged(keyboardOpened);
                }
            } else if (keyboardOpened && contentViewHeight > lastContentHeight) {
                //软键盘收起
                keyboardOpened = false;
                if (callback != null) {
                    callback.onKeyboardStateChanged(keyboardOpened);
                }
            }
            lastContentHeight = contentViewHeight;
        } else {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // disHeight is the part of the root height not covered by the visible frame. Example:
            // root 1920 with a frame from top 72 to bottom 1020 gives 1920 - 948 = 972, above
            // 1920/4 = 480, so the keyboard counts as open. A value exactly equal to the quarter
            // changes nothing.
            int disHeight = (contentViewHeight - (r.bottom - r.top));
            /*如果键盘高度超过根视图总高度的0.25 说明键盘弹了，然后与之前键盘的状态比较，如果没有变化就不回调*/
            if (!keyboardOpened && disHeight > (contentViewHeight / 4)) {
                //软键盘弹起
                keyboardOpened = true;
                if (callback != null) {
                    callback.onKeyboardStateChanged(keyboardOpened);
                }
            } else if (keyboardOpened && disHeight < (contentViewHeight / 4)) {
                //软键盘收起
                keyboardOpened = false;
                if (callback != null) {
                    callback.onKeyboardStateChanged(keyboardOpened);
                }
            }
        }
    }

    /**
     * Receives true when the keyboard opens and false when it closes.
     */
    public interface KeyboardStateCallback {
        void onKeyboardStateChanged(boolean show);
    }
}
