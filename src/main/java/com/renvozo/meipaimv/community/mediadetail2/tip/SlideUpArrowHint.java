/*
 * Shows a slide-up tip with a bobbing arrow and a text line inside a given container. show sets
 * the text, installs a gesture handler on the container and posts message 1 to the main-thread
 * handler, which starts one up-and-down arrow cycle. The AnimatorSet's end listener posts message
 * 1 again until the repeat limit is reached, and an optional duration posts message 2 to dismiss
 * automatically. A tap, an upward fling or a double tap dismisses the tip and calls the
 * DismissListener, while dismiss alone removes it without notifying.
 */
package com.renvozo.meipaimv.community.mediadetail2.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;

/**
 * 上滑提示，箭头部分
 */

public class SlideUpArrowHint {
    private final View container;
    private final View arrowView;
    private final TextView tipView;

    /**
     * Counts cycles started since the last show; the count goes up in onAnimationStart, so it is
     * already 1 when the first cycle ends.
     */
    private int animationCount;
    /**
     * Cycle limit passed to show; a negative value means no limit.
     */
    private int maxCount;
    /**
     * Set when the set is cancelled; it stops onAnimationEnd from scheduling another cycle.
     */
    private boolean cancelled;
    private final DismissListener callback;
    private AnimatorSet animatorSet;

    interface DismissListener {
        void onDismiss();
    }

    SlideUpArrowHint(@NonNull View container, @NonNull DismissListener callback) {
        this.container = container;
        this.arrowView = container.findViewById(R.id.iv_media_detail_slide_up_arrow);
        this.tipView = (TextView) container.findViewById(R.id.tv_media_detail_slide_up_arrow);
        this.callback = callback;
    }

    private void startArrowAnimation() {
        // The arrow swings between +1.5 dp and -1.5 dp around its resting offset.
        int distance = com.renvozo.library.util.display.DisplayUtils.dip2px(1.5f);

        int startY = distance, endY = -distance;
        ObjectAnimator arrowOut = ObjectAnimator.ofFloat(arrowView, View.TRANSLATION_Y, startY, endY);//箭头上升
        arrowOut.setInterpolator(new DecelerateInterpolator());
        arrowOut.setDuration(217);
        ObjectAnimator arrowIn = ObjectAnimator.ofFloat(arrowView, View.TRANSLATION_Y, endY, startY);
        arrowIn.setDuration(217);

        animatorSet = new AnimatorSet();
        // AnimatorSet.setDuration applies to every child, so each leg runs 435 ms rather than 217
        // ms, and one cycle takes about 870 ms.
        animatorSet.setDuration(435);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationCount++;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // AnimatorSet.cancel calls onAnimationCancel before onAnimationEnd, so this flag
                // is already set when the end callback checks it, and the arrow returns to rest.
                cancelled = true;
                if (null != arrowView) {
                    arrowView.setTranslationY(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // For example, repeatCount 3 runs three cycles: counts 1 and 2 re-post, and 3
                // stops. Both 0 and 1 give a single cycle, and -1 repeats until dismissed.
                boolean repeat = maxCount < 0 || animationCount < maxCount;
                if (repeat) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessage(message);
                } else {
                    if (null != arrowView) {
                        arrowView.setTranslationY(0);
                    }
                }
            }
        });

        // The legs run one after the other: up first, then back down.
        animatorSet.play(arrowOut).before(arrowIn);
        animatorSet.start();
    }

    private void dismissAndNotify() {
        // Unlike a plain dismiss call, this path also tells the owner the tip is gone.
        dismiss();
        callback.onDismiss();
    }

    public void dismiss() {
        // Detaches the container and cancels the set, whose listener resets the arrow. It also
        // drops queued messages so neither a restart nor the timed dismissal runs later, and it
        // does not notify.
        if (null != container.getParent() && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        if (null != animatorSet) {
            animatorSet.cancel();
        }
        arrowView.clearAnimation();
        handler.removeCallbacksAndMessages(null);
    }

    public void show(@Nullable String text, long duration, int repeatCount) {
        this.maxCount = repeatCount;
        // The count is reset for each show, while maxCount takes the new limit.
        this.animationCount = 0;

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
                        // Only an upward fling dismisses: the first event's y is larger than the
                        // last one's.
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
                        // A double tap dismisses on the second finger lift.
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
                // Every touch is consumed, so views under the container get none while the tip is
                // shown.
                return true;
            }
        });
        // A null or empty text falls back to the default string resource.
        if (!TextUtils.isEmpty(text)) {
            tipView.setText(text);
        } else {
            tipView.setText(tipView.getResources().getText(R.string.media_detail_slide_up_tip_default));
        }
        Message message = handler.obtainMessage(1);
        handler.sendMessage(message);//开始动画

        // A duration of zero or less leaves the tip up until a gesture or dismiss removes it.
        if (duration > 0) {
            Message endMessage = handler.obtainMessage(2);
            handler.sendMessageDelayed(endMessage, duration);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 restores full opacity and starts one cycle; message 2 is the timed
            // dismissal.
            if (msg.what == 1) {
                arrowView.setAlpha(1);
                startArrowAnimation();
            } else if (msg.what == 2) {
                dismissAndNotify();
            }
        }
    };
}
