package com.renvozo.meipaimv.community.mediadetail2.util.drag;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Drag down to leave: once the list is at its top, a downward drag takes the touch from the list
 * and moves the list with the finger. Let go past a quarter of the list's height and the activity
 * finishes, else the list springs back.
 */
public class DragDownToFinish implements DragEvents.TouchInterceptor {

    private final Activity activity;
    private final RecyclerView list;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public DragDownToFinish(Activity activity, RecyclerView list) {
        this.activity = activity;
        this.list = list;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean intercept(MotionEvent e) {
        // Raw coordinates, as the list's own ones move with its translation.
        float dy = e.getRawY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dy > touchSlop && !list.canScrollVertically(-1)) {
                    // The list and its rows let go of the touch before the drag takes it.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    list.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    dragging = true;
                }
                if (dragging) {
                    list.setTranslationY(Math.max(0, dy));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && e.getActionMasked() == MotionEvent.ACTION_UP && dy > list.getHeight() / 4) {
                    activity.finish();
                } else if (dragging) {
                    list.animate().translationY(0);
                }
                break;
            default:
                break;
        }
        return dragging;
    }
}
