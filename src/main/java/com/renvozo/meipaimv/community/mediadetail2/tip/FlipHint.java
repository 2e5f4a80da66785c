/*
 * Plays a swipe-left tutorial: a hand slides from 37dp to -20dp while fading. On each frame it
 * reports progress from 0 to 1 to the callback, so the host can move real content along with it.
 * The pass plays twice, with a 560 ms gap that the main-thread handler posts. show installs a
 * touch listener that consumes every touch; a tap, a double-tap release or a leftward fling
 * dismisses the hint. dismiss cancels the animation, removes the view and reports finished.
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
import android.widget.ImageView;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.community.R;

public class FlipHint {
    private final FlipHintCallback callback;
    private final View view;
    private final ImageView handView;
    private final Handler handler;
    private AnimatorSet animatorSet;
    /**
     * Counts pass starts: 1 for the first pass and 2 for the replay.
     */
    private int playCount;
    private boolean cancelled;

    public FlipHint( @NonNull View view,  @NonNull FlipHintCallback callback) {
        this.playCount = 0;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage( Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // The previous pass ended at alpha 0, so the hand is made visible again before
                    // the replay.
                    FlipHint.this.handView.setAlpha(1F);
                    FlipHint.this.playAnimation();
                }

            }
        };
        this.callback = callback;
        this.view = view;
        this.handView = (ImageView) this.view.findViewById(R.id.iv_media_detail_flip_hand);
    }

    private void playAnimation() {
        final int startX = DisplayUtils.dpToPx(37F);
        final int roundUpX = -DisplayUtils.dpToPx(20F);
        // The travel is |-20dp - 37dp| = 57dp in pixels, and progress is scaled by it.
        final int distance = Math.abs(roundUpX - startX);
        ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(this.handView, "translationX", new float[]{startX, roundUpX});
        objectAnimatorTranslateX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate( ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                // Progress rises as the hand moves left: 0 at 37dp, 0.5 at 8.5dp and 1 at -20dp.
                FlipHint.this.callback.onProgress((startX - offset) / distance);
            }
        });
        objectAnimatorTranslateX.setDuration(700L);
        // Alpha holds at 1 through the first half, then fades to 0 by the end.
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(this.handView, "alpha", new float[]{1.0F, 1.0F, 0.0F});
        animatorAlpha.setDuration(700L);
        this.animatorSet = new AnimatorSet();
        // 700 ms matches both children, so overriding their durations changes nothing.
        this.animatorSet.setDuration(700L);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart( Animator animation) {
                // Incremented on start, so the end handler sees 1 after the first pass and 2 after
                // the replay.
                ++FlipHint.this.playCount;
            }

            @Override
            public void onAnimationCancel( Animator animation) {
                FlipHint.this.cancelled = true;
            }

            @Override
            public void onAnimationEnd( Animator animation) {
                // The end of pass two finishes unless it was cancelled. Otherwise a
                // replay is scheduled after 560 ms, unless the pass was cancelled; in that case
                // dismiss() reports finished itself.
                if (FlipHint.this.playCount == 2 && !FlipHint.this.cancelled) {
                    FlipHint.this.removeFromParent();
                    FlipHint.this.callback.onFinished();
                } else if (!FlipHint.this.cancelled) {
                    Message msg = FlipHint.this.handler.obtainMessage(1);
                    FlipHint.this.handler.sendMessageDelayed(msg, 560L);
                }

            }
        });
        this.animatorSet.playTogether(new Animator[]{objectAnimatorTranslateX, animatorAlpha});
        this.animatorSet.start();
    }

    public void show() {
        final GestureDetector gestureDetector = new GestureDetector(this.view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown( MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp( MotionEvent e) {
                // A single tap and a second tap's release both call dismiss, so a double tap can
                // report onFinished twice.
                FlipHint.this.dismiss();
                return true;
            }

            @Override
            public boolean onDoubleTap( MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent( MotionEvent e) {
                if (e.getAction() == 1) {
                    FlipHint.this.dismiss();
                }

                return true;
            }

            @Override
            public boolean onFling( MotionEvent e1,  MotionEvent e2, float velocityX, float velocityY) {
                // Only a leftward fling dismisses, where the start x exceeds the end x; for
                // example, 300 to 100 gives 200. A rightward fling is consumed without effect.
                float distance = e1.getX() - e2.getX();
                if (distance > 0F) {
                    FlipHint.this.dismiss();
                }

                return true;
            }
        });
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility"})
            @Override
            public boolean onTouch( View v,  MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Restarting the count gives show two passes.
        this.playCount = 0;
        this.playAnimation();
    }

    /**
     * Cancelling sets cancelled, so the end handler does nothing and this call is the one that
     * reports finished.
     */
    public void dismiss() {
        this.stopAnimation();
        this.callback.onFinished();
    }

    public void removeFromParent() {
        if (this.view.getParent() != null && this.view.getParent() instanceof ViewGroup) {
            ((ViewGroup)this.view.getParent()).removeView(this.view);
        }

        // This also discards a replay waiting in its 560 ms gap.
        this.handler.removeCallbacksAndMessages((Object)null);
    }

    public void stopAnimation() {
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
        }

        this.handView.clearAnimation();
        this.removeFromParent();
    }

    public interface FlipHintCallback {
        void onFinished();

        void onProgress(float progress);
    }
}
