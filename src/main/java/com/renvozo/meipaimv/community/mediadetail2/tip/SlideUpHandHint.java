/*
 * Plays a hand-swipe hint twice inside a container, then removes it, reporting the hand's travel
 * as progress from 0 to 1. start installs a gesture handler and posts message 1 after 400 ms. The
 * handler then starts one animation set that moves the hand up while fading it out. The set's end
 * listener either posts the next run after 560 ms or, after the second run, removes the container
 * and calls onDismiss. cancel stops everything without notifying, and a tap, an upward fling or a
 * double tap cancels and notifies.
 */
package com.renvozo.meipaimv.community.mediadetail2.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.community.R;

/**
 * 上滑提示，手部上滑动画
 */

class SlideUpHandHint implements HintAnimator {

    private final View container;
    private final View handView;
    private final HintListener listener;

    private AnimatorSet animatorSet;
    private boolean cancelled;
    /**
     * Runs started since start(); the hint ends when a run finishes with this at 2.
     */
    private int animationCount = 0;

    interface HintListener {
        void onProgress(float progress);

        void onDismiss();
    }

    SlideUpHandHint(@NonNull View container, @NonNull HintListener listener) {
        this.container = container;
        this.handView = container.findViewById(R.id.iv_media_detail_slide_up_hand);
        this.listener = listener;
    }

    private void startHandAnimation() {
        // The hand travels from 37 dp below its rest to 20 dp above it, 57 dp in all.
        final int startY = DisplayUtils.dip2px(37f);
        final int endY = DisplayUtils.dip2px(-20f);
        final int distance = Math.abs(startY - endY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(handView, View.TRANSLATION_Y, startY, endY);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(217 + 88 + 395);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curY = (float) animation.getAnimatedValue();
                // Progress is the share of the travel covered; for example, at 8.5 dp, (37 - 8.5)
                // / 57 is about 0.5, and the same ratio holds in pixels.
                float progress = (startY - curY) / distance;
                listener.onProgress(progress);
            }
        });

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(handView, View.ALPHA, 1f, 0f);
        // The fade begins 400 ms into each run.
        alphaAnimator.setStartDelay(88 + 312);
        alphaAnimator.setDuration(300);

        animatorSet = new AnimatorSet();
        // The set's duration is applied to each child, so the fade also runs 700 ms from its 400
        // ms delay, and a run ends after about 1100 ms.
        animatorSet.setDuration(217 + 88 + 395);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationCount++;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the first run, another is posted; after the second, the view is removed
                // and the listener notified. A cancelled set does neither, since cancel fires
                // onAnimationCancel before onAnimationEnd.
                if (animationCount == 2 && !cancelled) {//如果2次，则消失视图
                    removeViews();
                    listener.onDismiss();
                } else if (!cancelled) {
                    Message message = handler.obtainMessage(1);
                    // The gap between the two runs is 560 ms.
                    handler.sendMessageDelayed(message, (960 - 400));
                }
            }
        });

        animatorSet.playTogether(animator, alphaAnimator);
        animatorSet.start();
    }

    private void dismissAndNotify() {
        // cancel removes the views and pending messages before the listener hears of the
        // dismissal.
        cancel();
        listener.onDismiss();
    }

    private void removeViews() {
        if (null != container.getParent() && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        // Queued start messages are dropped, so a removed hint cannot start again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void start() {
        final GestureDetector gestureDetector =
                new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        dismissAndNotify();
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (e1.getY() - e2.getY() > 0) {
                            dismissAndNotify();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_UP) {
                            dismissAndNotify();
                        }
                        return true;
                    }
                });

        container.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // The counter and flag are reset so that calling start again plays two full runs.
        animationCount = 0;
        cancelled = false;
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 400);//开始动画  自动开始
    }

    @Override
    public void cancel() {
        // The set is cancelled before the views are removed, so its listener marks the run as
        // cancelled and schedules nothing.
        if (null != animatorSet) {
            animatorSet.cancel();
        }
        handView.clearAnimation();
        removeViews();
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {//开始手部动画
                // Opacity is restored because the previous run ended faded to zero.
                handView.setAlpha(1);
                startHandAnimation();
            }
        }
    };
}
