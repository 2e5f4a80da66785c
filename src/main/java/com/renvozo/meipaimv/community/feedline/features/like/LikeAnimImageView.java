/*
 * Image view that plays a one-shot like animation. showIn() attaches it centred in a container and
 * starts the configured animation. After the animation's duration it clears its image and
 * detaches. The doingAnimation flag blocks overlapping runs on one instance, and the handler holds
 * the pending cleanup.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.glide.GlideLoader;

public class LikeAnimImageView extends ImageView {

    private boolean doingAnimation = false;
    /**
     * new Handler() binds to the constructing thread's Looper, so this view must be created on a
     * thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Default animation; the two-argument constructor replaces it.
     */
    private int animRes = R.anim.anim_scale_and_alpha;

    public LikeAnimImageView(Context context) {
        super(context);
    }

    public LikeAnimImageView(Context context, int animRes) {
        super(context);
        this.animRes = animRes;
    }

    public void showIn(ViewGroup container) {
        // A run already in progress, or a null container, makes the call do nothing.
        if (isDoingAnimation() || container == null) {
            return;
        }
        // Drops any cleanup still pending from an earlier run before starting a new one.
        handler.removeCallbacksAndMessages(null);
        // Detaches the view from any previous parent so it can be added to the new container.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeViewInLayout(this);
        }
        setDoingAnimation(true);
        GlideLoader.setImageResource(this, R.drawable.media_detail2_praise_double_click_ic);
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            container.addView(this, params);
        } else if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(this, params);
        } else if (container instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Anchoring all four sides to the parent centres the full-width image.
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            container.addView(this, params);
        }

        // For container types other than the three above the view is not attached, but the
        // animation and timed cleanup still run.
        Animation animation = AnimationUtils.loadAnimation(BaseApplication.getApplication(), this.animRes);
        // The cleanup delay equals the animation's own duration, so the view leaves as the
        // animation ends. If the resource sets no duration, this is 0 and cleanup is posted at
        // once.
        final long duration = animation.getDuration();
        startAnimation(animation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleanup first clears the flag so the next showIn can run, then releases the
                // drawable, then detaches without a layout request.
                setDoingAnimation(false);
                setImageDrawable(null);
                container.removeViewInLayout(LikeAnimImageView.this);
            }
        }, duration);
    }

    public boolean isDoingAnimation() {
        return doingAnimation;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setDoingAnimation(boolean doingAnimation) {
        this.doingAnimation = doingAnimation;
    }
}
