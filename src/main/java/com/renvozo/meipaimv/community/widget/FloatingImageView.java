/*
 * An image view that slides down by its own height and fades out while a RecyclerView drag scrolls
 * down, and slides back and fades in on scroll up. The scroll listener counts only scrolls while a
 * drag is in progress. A single step of at least the touch slop counts at once, while smaller
 * steps count once they add up in one direction. show and hide flip the shown flag and post a 300
 * ms animation.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import com.renvozo.library.application.BaseApplication;

public class FloatingImageView extends AppCompatImageView {
    /**
     * The state being moved toward, set before the animation runs, so repeated show or hide calls
     * in the same direction do nothing.
     */
    private boolean shown=true;
    private final int touchSlop = ViewConfiguration.get(BaseApplication.getApplication()).getScaledTouchSlop();

    /**
     * Adds up small same-direction steps until they reach the touch slop.
     */
    private int scrollDistance = 0;
    private boolean scrollingDown = false;
    private boolean lastScrollDown = false;
    /**
     * True from DRAGGING until IDLE; SETTLING leaves it as it is, so a fling that follows a drag
     * still counts.
     */
    private boolean scrolling=false;


    public FloatingImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // With touchSlop 8 and downward steps of 3, the running total goes 3, 6, 9, and only the
        // third step, at 9 ≥ 8, toggles. A step of 10 toggles at once and resets the total, and a
        // change of direction resets it and returns false.
        private boolean shouldToggleOnScroll(boolean scrolledDown, int scrolledDistance) {
            boolean shouldToggle = true;
            final boolean lastScrollWasDown = scrollingDown;
            scrollingDown = scrolledDown;
            scrolledDistance = Math.abs(scrolledDistance);
            if (scrolledDistance >= touchSlop) {
                scrollDistance = 0;
            } else {
                if (scrolledDown == lastScrollWasDown) {
                    scrollDistance += scrolledDistance;
                    shouldToggle = scrollDistance >= touchSlop;
                } else {
                    scrollDistance = 0;
                    shouldToggle = false;
                }
            }

            return shouldToggle;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if(newState== RecyclerView.SCROLL_STATE_IDLE){
                scrolling=false;
            } else if(newState==RecyclerView.SCROLL_STATE_DRAGGING){
                scrolling=true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(scrolling){
                final boolean scrolledDown = dy > 0;
                final boolean shouldToggle = shouldToggleOnScroll(scrolledDown, dy);
                if (shouldToggle) {
                    if (scrolledDown) {
                        // lastScrollDown changes only when a toggle happens, so hide or show runs
                        // once per change of direction.
                        if (!lastScrollDown) {
                            hide();
                        }
                    } else {
                        if (lastScrollDown) {
                            show();
                        }
                    }
                    lastScrollDown = scrolledDown;
                }
            }
        }
    };

    private Runnable showRunnable=new Runnable() {
        @Override
        public void run() {
            animate().translationY(0).alpha(1).setDuration(300).start();
        }
    };

    /**
     * 显示view
     */
    public void show(){
        // Does nothing unless the view is VISIBLE and currently hidden.
        if(getVisibility()==VISIBLE&&!shown){
            shown=true;
            // Cancels any running animation before the opposite one is posted.
            animate().cancel();
            post(showRunnable);
        }
    }

    private Runnable hideRunnable=new Runnable() {
        @Override
        public void run() {
            // Moving down by the measured height slides the view out by its own height while it
            // fades to transparent.
            animate().translationY(getMeasuredHeight()).alpha(0).setDuration(300).start();
        }
    };

    /**
     * 隐藏view
     */
    public void hide(){
        if(getVisibility()==VISIBLE&&shown){
            shown=false;
            animate().cancel();
            post(hideRunnable);
        }
    }
}
