/*
 * Detects an upward drag on a RecyclerListView that can no longer scroll toward its end and calls
 * the list's last-item-visible listener with true, the same signal a footer retry tap sends.
 * setGesture keeps no reference: the instance lives on as the list's touch listener, replacing any
 * touch listener set earlier. Every touch event goes through a GestureDetector, and only onScroll
 * acts on the motion.
 */
package com.renvozo.core;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.support.widget.RecyclerBaseAdapter;
import com.renvozo.support.widget.RecyclerListView;

class PullFromBottomGesture implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private GestureDetector mGestureDetector;
    private final RecyclerListView mRecyclerListView;

    private PullFromBottomGesture(RecyclerListView rListView) {
        this.mRecyclerListView = rListView;
        if (this.mRecyclerListView != null) {
            this.mGestureDetector = new GestureDetector(this.mRecyclerListView.getContext().getApplicationContext(), this);
            this.mRecyclerListView.setOnTouchListener(this);
        }

    }

    private boolean canScrollDown() {
        return this.mRecyclerListView.canScrollVertically(1);
    }

    private boolean canScrollUp() {
        return this.mRecyclerListView.canScrollVertically(-1);
    }

    private boolean invokePullFromEnd() {
        // Requires a visible list that cannot scroll further down; an absent or empty adapter also
        // gives false.
        if (this.mRecyclerListView != null && this.mRecyclerListView.getVisibility() == View.VISIBLE && !this.canScrollDown()) {
            RecyclerView.Adapter adapter = this.mRecyclerListView.getAdapter();
            if (adapter == null) {
                return false;
            } else {
                // A RecyclerBaseAdapter is checked with getBasicItemCount, any other adapter with
                // getItemCount; zero means nothing to load more after.
                if (adapter instanceof RecyclerBaseAdapter) {
                    if (((RecyclerBaseAdapter) adapter).getBasicItemCount() == 0) {
                        return false;
                    }
                } else if (adapter.getItemCount() == 0) {
                    return false;
                }

                RecyclerListView.OnLastItemVisibleChangeListener lastItemVisibleChangeListener = this.mRecyclerListView.getLastItemVisibleChangeListener();
                if (lastItemVisibleChangeListener != null) {
                    lastItemVisibleChangeListener.onChanged(true);
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * A null list is ignored and nothing is created.
     */
    static void setGesture(RecyclerListView rListView) {
        if (rListView != null) {
            new PullFromBottomGesture(rListView);
        }

    }

    public boolean onDown(MotionEvent e) {
        // Returns true only when the list cannot scroll up, and onTouch then reports that down
        // event as handled.
        return !this.canScrollUp();
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A positive distanceY means the finger moved up; this fires on every such scroll event,
        // so one drag can call the listener many times.
        if (distanceY > 0.0F) {
            this.invokePullFromEnd();
        }

        // Returns false so the list keeps handling its own scrolling.
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks the event as handled, so the view's own onTouchEvent is skipped for
        // it.
        return this.mGestureDetector.onTouchEvent(event);
    }
}
