/*
 * Layout base that lets outside listeners see key events and rewrite system UI flags before the
 * normal RelativeLayout handling runs. The key listener gets the first pick of every dispatched
 * key event; returning true consumes it, otherwise dispatch continues as usual. The flags filter
 * is consulted on each setSystemUiVisibility call, and MediaView uses both hooks for its
 * full-screen window.
 */
package com.renvozo.meipaimv.community.feedline.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * 视频播放布局基类
 */
public class BaseHeartView extends RelativeLayout {
    private static final String TAG = BaseHeartView.class.getSimpleName();
    private KeyEventListener keyListener;


    public BaseHeartView(Context context) {
        super(context);
    }


    public BaseHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (null != keyListener) {
            boolean isHandled = keyListener.onKey(event.getKeyCode(), event);
            if (isHandled) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * 设置按键事件监听器
     */
    public void setOnKeyListener(KeyEventListener listener) {
        keyListener = listener;
    }

    interface KeyEventListener {
        /**
         * 按键事件监听器
         */
        boolean onKey(int keyCode, KeyEvent event);
    }

    interface SystemUiVisibilityFilter {
        /**
         * 设置系统状态栏显示状态
         */
        int filterSystemUiVisibility(int systemUiFlags);
    }

    private SystemUiVisibilityFilter systemUiListener;

    public void setOnSystemUiVisibilityListener(SystemUiVisibilityFilter listener) {
        systemUiListener = listener;
    }

    @Override
    public void setSystemUiVisibility(int visibility) {
        if (null != systemUiListener) {
            int value = systemUiListener.filterSystemUiVisibility(visibility);
            // Only a positive filter result replaces the requested flags; 0 or a negative value
            // keeps the caller's flags unchanged.
            if (value > 0) {
                visibility = value;
            }
        }
        super.setSystemUiVisibility(visibility);
    }
}
