/*
 * Static helpers for RecyclerView touch and scroll state.
 */
package com.renvozo.meipaimv.community.view;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class RecyclerViewUtils {

    /**
     * 取消当前触摸事件，让RecyclerView忽略掉当前的触摸事件
     */
    public static void cancelTouchEvent(RecyclerView recyclerView) {
        if (recyclerView != null) {
            long uptime = SystemClock.uptimeMillis();
            // A synthetic ACTION_CANCEL at the current uptime ends any gesture the view is
            // tracking.
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
    }

    /**
     * 是否处理惯性滚动至底部
     */
    public static boolean isAtBottomIdle(RecyclerView recyclerView) {
        boolean result = false;
        if (recyclerView != null) {
            // True only while a fling is settling and the list cannot scroll further down; idle,
            // dragging or a null view give false.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                result = !recyclerView.canScrollVertically(1);
            }
        }
        return result;
    }
}
