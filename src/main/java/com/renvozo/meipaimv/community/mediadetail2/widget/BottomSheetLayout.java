/*
 * Moves the whole layout with translationY: in from its own height to 0 on show(), and out to its
 * height on hide(). Touch handling turns a downward drag into translation. onInterceptTouchEvent
 * takes the drag away from the children only when the ContextDetector agrees, while onTouchEvent
 * starts one for touches no child consumed. Release ends in either hide() or a spring back to 0.
 * The listener hears about every stage.
 */
package com.renvozo.meipaimv.community.mediadetail2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 底部弹出层：show() 自下而上滑入，hide() 滑出后通知 onDismissed。内容在顶部时可向下拖动，
 * 松手时拖过四分之一高度即关闭，否则弹回。
 */
public class BottomSheetLayout extends FrameLayout {

    private static final long ANIM_DURATION = 250L;

    private final int touchSlop;
    private BottomSheetListener listener;
    private ContextDetector contextDetector;
    /**
     * Set to true as soon as show() is called and to false as soon as hide() is called, not when
     * the animation ends.
     */
    private boolean showing;
    private boolean dragging;
    /**
     * downY marks where the gesture began and is used for the slop test. lastY is the previous
     * move position, used for the step of each translation.
     */
    private float downY;
    private float lastY;

    public BottomSheetLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(BottomSheetListener listener) {
        this.listener = listener;
    }

    public void setContextDetector(ContextDetector contextDetector) {
        this.contextDetector = contextDetector;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        // Posted so that getHeight() is measured before the start offset is set; on a view not yet
        // laid out it could be 0.
        post(new Runnable() {
            @Override
            public void run() {
                setTranslationY(getHeight());
                animate().translationY(0).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onShown();
                        }
                    }
                }).start();
            }
        });
    }

    public void hide() {
        // A second hide() while already hidden is ignored, so onDismissed is not triggered again
        // by this method.
        if (!showing) {
            return;
        }
        showing = false;
        animate().translationY(getHeight()).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (ev.getRawY() - downY);
                // With no ContextDetector the children never lose the touch to a drag. Here dy
                // counts from ACTION_DOWN, so it includes the slop already moved.
                if (!dragging && dy > touchSlop && contextDetector != null
                        && contextDetector.isAtTop() && contextDetector.isDragAllowed(dy)) {
                    startDrag(ev);
                }
                break;
            default:
                break;
        }
        // Once this returns true, the framework sends the children ACTION_CANCEL and routes later
        // events to onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getRawY();
                // Returning true keeps this view receiving the rest of a gesture that no child
                // took.
                return true;
            case MotionEvent.ACTION_MOVE:
                // This path starts a drag without asking the ContextDetector.
                if (!dragging && event.getRawY() - downY > touchSlop) {
                    startDrag(event);
                }
                if (dragging) {
                    int dy = (int) (event.getRawY() - lastY);
                    lastY = event.getRawY();
                    // Clamped at 0, so the sheet cannot rise above its shown position. onSlide
                    // still gets the raw step, which can be negative.
                    setTranslationY(Math.max(0, getTranslationY() + dy));
                    if (listener != null) {
                        listener.onSlide(dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onDragEnd();
                    }
                    // For example, with height 800, a release above 200 px hides the sheet and
                    // anything else springs back.
                    if (getTranslationY() > getHeight() / 4f) {
                        hide();
                    } else {
                        // setListener(null) clears the listener left by show() or hide() on the
                        // shared ViewPropertyAnimator, so springing back does not fire onShown or
                        // onDismissed.
                        animate().translationY(0).setDuration(ANIM_DURATION).setListener(null).start();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        // lastY restarts here, so the first translation step does not include the slop distance
        // already moved.
        lastY = ev.getRawY();
        if (listener != null) {
            listener.onDragStart();
        }
    }

    public interface BottomSheetListener {
        void onShown();

        void onSlide(int dy);

        void onDismissed();

        void onDragStart();

        void onDragEnd();
    }

    public interface ContextDetector {
        boolean isAtTop();

        boolean isDragAllowed(int dy);
    }
}
