/*
 * Nudges a RecyclerView and back as a hint. A ValueAnimator runs progress from 0 to 1 over 700 ms.
 * Each frame scrolls by the change in the ScrollCurve offset, which lastOffset tracks. When the
 * animator ends, the list scrolls back by lastOffset and the listener is notified. start does
 * nothing while an animation is running.
 */
package com.renvozo.meipaimv.community.mediadetail2.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * 滑动列表
 */
public class RecyclerScrollHint implements HintAnimator {

    private final RecyclerView recyclerView;
    private final ScrollCurve curve;
    private ValueAnimator animator;
    private int lastOffset;
    private final ScrollHintListener listener;

    public RecyclerScrollHint( @NonNull RecyclerView recyclerView,  @NonNull ScrollHintListener listener) {
        this.recyclerView = recyclerView;
        this.curve = new ScrollCurve();
        this.listener = listener;
    }

    @Override
    public void start() {
        if (animator == null || !animator.isRunning()) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate( ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    int offset = curve.computeOffset(progress);
                    // scrollBy is relative, so only the change since the last frame is applied.
                    int delta = offset - lastOffset;
                    recyclerView.scrollBy(0, delta);
                    lastOffset = offset;
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd( Animator animation) {
                    // This also runs after cancel, because cancelling a running animator still
                    // ends it, so the list is restored and the listener notified.
                    recyclerView.scrollBy(0, -lastOffset);
                    lastOffset = 0;
                    listener.onFinished();
                }
            });

            // One repeat gives two 700 ms passes. The curve is 0 at both progress 0 and 1, so the
            // restart from 1 back to 0 causes no jump.
            animator.setRepeatCount(1);
            animator.setDuration(700);
            animator.start();
        }
    }

    @Override
    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public interface ScrollHintListener {
        void onFinished();
    }
}
