/*
 * Gives a row a background colour for a short time and then fades it to transparent. It keeps at
 * most one running animator, so a new call or a reset stops the last one first.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.renvozo.meipaimv.community.R;

/**
 * 待回复评论的高亮：行背景先标色，再渐隐回透明
 */
public class PendingReplyHolder extends BaseCommentHolder {

    private static final long HIGHLIGHT_DURATION = 1500L;

    private final View itemView;
    private ObjectAnimator animator;

    public PendingReplyHolder(@NonNull View itemView) {
        this.itemView = itemView;
    }

    public void showPending() {
        reset();
        int highlight = ContextCompat.getColor(itemView.getContext(), R.color.colorf0f1f2);
        animator = ObjectAnimator.ofInt(itemView, "backgroundColor", highlight, Color.TRANSPARENT);
        animator.setEvaluator(new ArgbEvaluator());
        // Half the duration, 750 ms, passes before the fade starts. The 1500 ms fade then follows,
        // so the highlight is gone after about 2250 ms.
        animator.setStartDelay(HIGHLIGHT_DURATION / 2);
        animator.setDuration(HIGHLIGHT_DURATION);
        // Set now so that the colour shows during the start delay, before the animator begins.
        itemView.setBackgroundColor(highlight);
        animator.start();
    }

    @Override
    public void reset() {
        // cancel() can stop the fade partway, leaving an in-between colour, so the background is
        // reset to transparent by hand. It is only reset when an animation is running.
        if (animator != null) {
            animator.cancel();
            animator = null;
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
