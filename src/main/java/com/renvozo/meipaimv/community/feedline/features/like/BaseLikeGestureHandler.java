/*
 * Turns raw touches on feed views into tap gestures. Each bindTouchListener call installs a
 * TouchDispatcher that feeds events to a GestureDetector. A double tap is sent to this handler's
 * onLikeViewsBound with the view stored under the double-click tag key, and a confirmed single tap
 * becomes a click. The click listener must be set before binding, because each dispatcher copies
 * it when created. A lock flag is kept for subclasses through Lockable.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.listener.GestureListener;
import com.renvozo.meipaimv.community.feedline.listener.TapListener;

/**
 * 点赞手势处理器
 */
public abstract class BaseLikeGestureHandler implements Lockable, LikeViewsListener {

    /**
     * Optional observer given every raw touch and every fling. When it is null, flings fall back
     * to the detector's default handling.
     */
    private GestureListener gestureCallback;

    private boolean locked = false;

    /**
     * Read only when a dispatcher is created, so changing it later does not affect views already
     * bound.
     */
    private View.OnClickListener clickListener;

    private GestureListener getGestureCallback() {
        return gestureCallback;
    }


    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A ViewGroup target also serves as the container passed on to double-tap handling; other
     * targets pass a null container.
     */
    public void bindTouchListener(View target, View likeView) {
        if (target != null) {
            final ViewGroup container = target instanceof ViewGroup ? ((ViewGroup) target) : null;
            target.setOnTouchListener(new TouchDispatcher(BaseLikeGestureHandler.this, container, clickListener, BaseLikeGestureHandler.this));
            // Without a likeView the double-click tag is left untouched, so a double tap reports
            // whatever was stored there before, or null.
            if (likeView != null) {
                target.setTag(TagKeys.doubleClickKey, likeView);
            }
        }
    }

    public void bindTouchListener(View target, View likeView, TapListener tapFilter) {
        if (target != null) {
            final ViewGroup container = target instanceof ViewGroup ? ((ViewGroup) target) : null;
            target.setOnTouchListener(new TouchDispatcher(BaseLikeGestureHandler.this, container, clickListener, BaseLikeGestureHandler.this, tapFilter));
            if (likeView != null) {
                target.setTag(TagKeys.doubleClickKey, likeView);
            }
        }
    }

    /**
     * The target is stored as its own like view and no click listener is passed. Single taps
     * therefore fall through to performClick unless the filter consumes them.
     */
    public void bindTouchListener(View target, @Nullable ViewGroup container, @NonNull TapListener tapFilter) {
        if (target != null) {
            target.setOnTouchListener(new TouchDispatcher(BaseLikeGestureHandler.this, container, null, BaseLikeGestureHandler.this, tapFilter));
            target.setTag(TagKeys.doubleClickKey,target);
        }
    }

    /**
     * One dispatcher exists per bound view. It remembers the view touched at the last ACTION_DOWN,
     * because the gesture callbacks receive only MotionEvents.
     */
    private static class TouchDispatcher implements View.OnTouchListener {

        private final GestureDetector gestureDetector;
        private LikeViewsListener doubleTapCallback;
        private @Nullable BaseLikeGestureHandler owner;
        private ViewGroup group;
        private View touchedView;
        private View.OnClickListener clickListener;
        private TapListener touchFilter;

        TouchDispatcher(@Nullable BaseLikeGestureHandler owner, @Nullable ViewGroup container, View.OnClickListener listener, LikeViewsListener callback) {
            group = container;
            this.owner = owner;
            doubleTapCallback = callback;
            clickListener = listener;
            gestureDetector = new GestureDetector(BaseApplication.getApplication(), new TapGestureListener());
        }

        TouchDispatcher(@Nullable BaseLikeGestureHandler owner, @Nullable ViewGroup container, View.OnClickListener listener, LikeViewsListener callback, TapListener tapFilter) {
            group = container;
            this.owner = owner;
            doubleTapCallback = callback;
            clickListener = listener;
            touchFilter = tapFilter;
            gestureDetector = new GestureDetector(BaseApplication.getApplication(), new TapGestureListener());
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            com.renvozo.meipaimv.community.feedline.listener.GestureListener callback = owner != null ? owner.getGestureCallback() : null;
            if (callback != null) {
                callback.onViewTouch(v, event);
            }
            // The view is recorded only on DOWN, so the later tap callbacks act on the view where
            // the gesture started.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchedView = v;
            }
            // The detector's result is returned, and it is true for every DOWN because onDown
            // returns true. That keeps the rest of the gesture coming to this listener.
            return gestureDetector.onTouchEvent(event);
        }

        private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false here would stop the view from receiving the moves and ups the
                // detector needs in order to recognise taps.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                if (touchedView != null && doubleTapCallback != null) {
                    // The like view is read from the touched view's tag, so binding must have
                    // stored a View under doubleClickKey; the cast throws if some other object is
                    // stored there.
                    doubleTapCallback.onLikeViewsBound(touchedView, (View) touchedView.getTag(TagKeys.doubleClickKey), group);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A filter that returns true consumes the tap, and no click is delivered.
                if (touchFilter != null && touchFilter.onSingleTap(e)) {
                    return super.onSingleTapConfirmed(e);
                }
                if (touchedView != null) {
                    if (clickListener != null) {
                        clickListener.onClick(touchedView);
                    } else {
                        // Without an explicit listener, the view's own OnClickListener runs.
                        touchedView.performClick();
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                com.renvozo.meipaimv.community.feedline.listener.GestureListener callback = owner != null ? owner.getGestureCallback() : null;
                // Flings are forwarded to the callback's onScroll, with the velocities passed in
                // the distance parameters.
                return callback != null ? callback.onScroll(e1, e2, velocityX, velocityY) : super.onFling(e1, e2, velocityX, velocityY);
            }
        }
    }

    @Override
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public final boolean isLocked() {
        return this.locked;
    }
}
