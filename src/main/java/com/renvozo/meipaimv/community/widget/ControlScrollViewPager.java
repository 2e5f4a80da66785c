/*
 * Wraps a ViewPager that can lock touch handling inside a RelativeLayout, and settles horizontal
 * swipe conflicts with scrolling parents. It watches touches without ever taking them. When a drag
 * passes the touch slop in a direction the pager can still move, it asks the parent not to
 * intercept. It clears that request on up or cancel. setManualOperationScrollable switches off
 * both this check and the inner pager's own touch handling.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.renvozo.library.application.BaseApplication;

/**
 * 控制轮播图左右滑动冲突
 */
public class ControlScrollViewPager extends RelativeLayout {

    UnScrollViewPager viewPager;
    private boolean scrollable = true;
    /**
     * Static, so it is read once from the application context when the class loads and is shared
     * by all instances.
     */
    private static int touchSlop = ViewConfiguration.get(BaseApplication.getApplication()).getScaledTouchSlop();

    public ControlScrollViewPager(Context context) {
        super(context);
        initViewPager(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewPager(context);
    }

    /**
     * X of the last ACTION_DOWN, the reference point for the drag distance in MOVE.
     */
    float downX;

    public void initViewPager(Context context) {
        viewPager = new UnScrollViewPager(context);
        addView(viewPager);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            int action = ev.getAction();
            int currentItem = viewPager.getCurrentItem();
            PagerAdapter adapter = viewPager.getAdapter();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = ev.getX() - downX;
                    // With touchSlop 16 on page 2 of 5, a 20 px drag to the right gives 20 > 16 on
                    // a page other than the first, so the parent is blocked; on the first page the
                    // parent keeps the swipe. The adapter must be set by the time a move arrives.
                    if (deltaX > touchSlop && currentItem != 0
                            || deltaX < -touchSlop && currentItem != adapter.getCount() - 1) {// 向右滑且不是第一页，或向左滑且不是最后一页时，禁止父控件拦截事件
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;

            }
        }
        // Always false, so this layout never takes the gesture and the pager gets every event.
        return false;
    }

    public void setManualOperationScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        viewPager.setManualOperationScrollable(scrollable);
    }

    public static class UnScrollViewPager extends ViewPager {

        private boolean manualScrollable = true;

        public UnScrollViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {

            // When manual scrolling is off, the pager neither intercepts nor handles touches, so
            // swipes do nothing while setCurrentItem still changes pages.
            return !manualScrollable ? false : super.onInterceptTouchEvent(event);

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return !manualScrollable ? false : super.onTouchEvent(event);
        }

        /**
         * 设置是否可以手动操作viewPager
         *
         * @param scrollable
         */
        public void setManualOperationScrollable(boolean scrollable) {
            this.manualScrollable = scrollable;
        }

    }

}
