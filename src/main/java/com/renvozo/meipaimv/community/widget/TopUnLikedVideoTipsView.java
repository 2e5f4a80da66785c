/*
 * Shows a tip that fades in when made VISIBLE and fades out by itself 2 seconds later. Any other
 * visibility request starts the fade-out at once. A fade-out lasts 500 ms, and then the view is
 * set to GONE through the superclass. A second GONE is posted after 500 ms as well. One handler
 * carries both the auto-hide message and the delayed GONE, and cancelHide clears both.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.renvozo.meipaimv.community.R;

public class TopUnLikedVideoTipsView extends FrameLayout {
    /**
     * Created on the constructing thread's looper. Any message it gets triggers fadeOut;
     * scheduleHide sends message 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fadeOut();
        }
    };

    public TopUnLikedVideoTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(true);

        // An empty click listener still makes the view clickable, so taps on the tip are consumed
        // rather than reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        inflate(context, R.layout.top_unliked_video_tips_view, this);
    }

    private void fadeIn() {
        AnimationSet in = new AnimationSet(true);
        in.setDuration(500);
        in.setFillAfter(true);
        in.addAnimation(new AlphaAnimation(0, 1));
        startAnimation(in);
    }

    private void fadeOut() {
        AnimationSet out = new AnimationSet(true);
        out.setDuration(500);
        out.setFillAfter(true);
        out.addAnimation(new AlphaAnimation(1, 0));
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            // super.setVisibility bypasses the override, which would otherwise start another
            // fade-out.
            TopUnLikedVideoTipsView.super.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(out);
        // Clears the pending auto-hide and any earlier delayed GONE before posting a new one.
        cancelHide();
        // Also sets GONE 500 ms later, clearing the filled-after animation, whether or not
        // onAnimationEnd has already run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearAnimation();
                TopUnLikedVideoTipsView.super.setVisibility(GONE);
            }
        }, 500);
    }

    private void scheduleHide() {
        cancelHide();
        // Auto-hide 2000 ms after showing, replacing any earlier schedule.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    public void cancelHide() {
        // A null token removes every message and runnable on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setVisibility(int visibility) {
        // Stops any fade in progress before starting the next one.
        clearAnimation();
        if (visibility == VISIBLE) {
            super.setVisibility(VISIBLE);
            scheduleHide();
            fadeIn();
        } else {
            cancelHide();
            fadeOut();
        }
    }
}
