/*
 * Adds a scroll listener that calls AutoPlayController.playNow when scrolling goes idle. It also
 * calls playNow when a drag starts and the first visible position is unchanged 800 ms later.
 * setListener registers the PositionListener and attaches the scroll listener together, once only,
 * and nothing is triggered before that call.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.renvozo.support.widget.RecyclerListView;

/**
 * 滚动播放触发器
 * <p>
 * 滚动停止时，或拖动中首个可见位置停留 800ms 时，触发自动播放
 */
public class ScrollPlayTrigger {
    private PositionListener listener;
    private boolean attached;
    private final AutoPlayController controller;
    private final RecyclerListView listView;

    private int lastPosition = -1;

    /**
     * Uses the constructing thread's Looper. Any message runs the check, and lastPosition returns
     * to -1 afterwards.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listView == null) {
                return;
            }
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            // Example: a drag starts at position 5; if the list still shows 5 first after 800 ms,
            // playNow runs; if it shows 7, nothing happens.
            if (lastPosition == firstVisiblePosition && controller != null) {
                controller.playNow();
            }
            lastPosition = -1;
        }
    };

    public ScrollPlayTrigger(RecyclerListView listView, AutoPlayController controller) {
        this.listView = listView;
        this.controller = controller;
    }

    public void setListener(PositionListener listener) {
        // Later calls and null listeners are ignored, so the listener cannot be replaced.
        if (attached || listener == null) {
            return;
        }
        this.listener = listener;
        attached = true;
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // 取消待处理的检查
                        handler.removeCallbacksAndMessages(null);
                        // The listener hears the settled position before playNow runs.
                        int firstVisiblePosition = listView.getFirstVisiblePosition();
                        if (ScrollPlayTrigger.this.listener != null) {
                            ScrollPlayTrigger.this.listener.onPositionSettled(firstVisiblePosition);
                        }
                        // 立即尝试播放
                        if (controller != null) {
                            controller.playNow();
                        }
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        lastPosition = listView.getFirstVisiblePosition();
                        handler.sendEmptyMessageDelayed(1, 800);
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // A fling drops the pending 800 ms check; playback then waits for the idle
                        // state.
                        handler.removeMessages(1);
                        break;
                }
            }
        });
    }

    public interface PositionListener {

        void onPositionSettled(int position);
    }

}
