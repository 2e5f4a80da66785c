/*
 * Extends ViewPager to claim a rightward swipe that starts on the first page. It records where the
 * first pointer went down and checks each move against a threshold. On a qualifying swipe it posts
 * one shared event on the default EventBus and calls an optional callback. All other touches
 * follow ViewPager's own interception. removeView swallows any failure from the superclass.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.meipaimv.community.mediadetail2.a.EventBase;

public class ViewPagerImpl extends ViewPager {
    private static final int INVALID_POINTER = -1;

    private float downX;
    private float downY;
    private float touchSlop;
    private float swipeThreshold;
    /**
     * Volatile, so a change made from another thread is seen by the touch thread.
     */
    private volatile boolean swipeBackEnabled = true;
    private int blankPageIndex = -1;
    private SwipeMessageCallBack swipeMessageCallBack;
    private int activePointerId = INVALID_POINTER;

    public ViewPagerImpl(Context context) {
        this(context, null);
    }

    public ViewPagerImpl(Context context, AttributeSet set){
        super(context, set);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The threshold uses the full system slop before it is halved. Example: slop 16 gives
        // swipeThreshold 19.2 and touchSlop 8.
        swipeThreshold = 1.2f * touchSlop;
        touchSlop /= 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the first pointer of the gesture is tracked.
                activePointerId = ev.getPointerId(0);
                if (activePointerId == INVALID_POINTER) {
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                // findPointerIndex returns -1 when the id is absent from the event; the event is
                // then not intercepted.
                if (pointerIndex == INVALID_POINTER) {
                    return false;
                }

                downX = ev.getX(pointerIndex);
                downY = ev.getY(pointerIndex);
                break;
            case MotionEvent.ACTION_MOVE: {
                // With no recorded down, the move goes to the superclass below.
                if (activePointerId == INVALID_POINTER) {
                    break;
                }

                final int index = ev.findPointerIndex(activePointerId);
                if (index == INVALID_POINTER) {
                    return false;
                }

                final float x = ev.getX(index);
                final float y = ev.getY(index);

                // The superclass sees every move before the custom check, and its answer is also a
                // condition of the swipe.
                boolean isSuper = super.onInterceptTouchEvent(ev);
                // The swipe counts only when all of these hold: swipe-back is enabled, super would
                // intercept too, the drag is at least swipeThreshold to the right and more
                // horizontal than vertical, and the current item is 0. The gesture is then claimed.
                if (swipeBackEnabled && isSuper && x - downX >= swipeThreshold && x - downX > Math.abs(y - downY) && getCurrentItem() == 0) {
                    // Example: threshold 19.2, down at (100,100), move to (125,110). dx is 25 ≥
                    // 19.2 and 25 > 10, so on page 0 the event is posted and the gesture is
                    // claimed.
                    org.greenrobot.eventbus.EventBus.getDefault().post(swipeEvent);
                    if (swipeMessageCallBack != null) {
                        swipeMessageCallBack.onSwipeMessage();
                    }
                    return true;
                }
                return isSuper;
            }
        }

        // DOWN, after recording its position, and every other action go to the superclass.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void removeView(View v) {
        // Any Throwable from the superclass removal is swallowed, so callers never see it.
        try {
            super.removeView(v);
        } catch (Throwable tr) {
            //ignore
        }
    }

    public void setBlankPageIndex(int blankPageIndex) {
        this.blankPageIndex = blankPageIndex;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
    }

    public void setSwipeMessageCallBack(SwipeMessageCallBack callBack) {
        this.swipeMessageCallBack = callBack;
    }

    /**
     * A single static event instance, shared by all pagers and posted for every claimed swipe.
     */
    private static EventBase swipeEvent = new EventBase();

    public interface SwipeMessageCallBack {
        void onSwipeMessage();
    }
}
