/*
 * Plays a double-tap tutorial on an inflated view: a hand bobs while two hearts grow and fade one
 * after the other. show installs a touch listener that swallows every touch and ends the hint on a
 * tap, double tap or fling, then starts the animation. When a pass ends without a cancel, a replay
 * is posted through the main-thread handler 400 ms later. After the second pass, or after a
 * cancel, the view is removed and the callback is told it finished. hide and finishHint cancel the
 * set, and finishHint reports completion itself only when no running set will do so.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.community.R;

public class DoubleTapHint {

    private final View view;
    private final ImageView heartLeft;
    private final ImageView heartRight;
    private final ImageView hand;
    private final DoubleTapHintCallback callback;
    private final Handler handler;
    private AnimatorSet animatorSet;
    /**
     * Counts replays already scheduled in the current show; with the check in onAnimationEnd, the
     * animation runs at most twice.
     */
    private int replayCount;
    /**
     * Set when the set is cancelled, so the end handler finishes instead of replaying; show resets
     * it.
     */
    private boolean cancelled;

    public DoubleTapHint( @NonNull View view,  @NonNull DoubleTapHintCallback callback) {
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage( Message msg) {
                super.handleMessage(msg);
                // What 1 is the only message posted: the delayed replay request from
                // onAnimationEnd.
                if (msg.what == 1) {
                    playAnimation();
                }
            }
        };
        this.view = view;
        this.heartLeft = (ImageView) view.findViewById(R.id.iv_double_click_heart1);
        this.heartRight = (ImageView) view.findViewById(R.id.iv_double_click_heart2);
        this.hand = (ImageView) view.findViewById(R.id.iv_double_click_hand);
        this.callback = callback;
    }

    private void playAnimation() {
        // Both axes use the same -4dp, so the hand bobs up and left twice: 0, -4dp, 0, -4dp, 0.
        float handOffset = -DisplayUtils.dpToPxFloat(4f);
        float handOffset1 = -DisplayUtils.dpToPxFloat(4f);
        ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(this.hand, "translationY", new float[]{0.0F, handOffset, 0.0F, handOffset, 0.0F});
        animatorTranslationY.setDuration(800L);
        ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(this.hand, "translationX", new float[]{0.0F, handOffset1, 0.0F, handOffset1, 0.0F});
        animatorTranslationX.setDuration(800L);
        // Left heart: after 200 ms it grows from scale 0 to 1.6, while its alpha holds 0.8 for the
        // first half and then fades to 0.
        ObjectAnimator animatorScaleX1 = ObjectAnimator.ofFloat(this.heartLeft, "scaleX", new float[]{0.0F, 1.6F});
        animatorScaleX1.setDuration(670L);
        animatorScaleX1.setStartDelay(200L);
        ObjectAnimator animatorScaleY1 = ObjectAnimator.ofFloat(this.heartLeft, "scaleY", new float[]{0.0F, 1.6F});
        animatorScaleY1.setDuration(670L);
        animatorScaleY1.setStartDelay(200L);
        ObjectAnimator animatorAlpha1 = ObjectAnimator.ofFloat(this.heartLeft, "alpha", new float[]{0.8F, 0.8F, 0.0F});
        animatorAlpha1.setDuration(670L);
        animatorAlpha1.setStartDelay(200L);
        // The right heart repeats the left one with a 400 ms delay, so the hearts pop in sequence.
        ObjectAnimator animatorScaleX2 = ObjectAnimator.ofFloat(this.heartRight, "scaleX", new float[]{0.0F, 1.6F});
        animatorScaleX2.setDuration(670L);
        animatorScaleX2.setStartDelay(400L);
        ObjectAnimator animatorScaleY2 = ObjectAnimator.ofFloat(this.heartRight, "scaleY", new float[]{0.0F, 1.6F});
        animatorScaleY2.setDuration(670L);
        animatorScaleY2.setStartDelay(400L);
        ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(this.heartRight, "alpha", new float[]{0.8F, 0.8F, 0.0F});
        animatorAlpha2.setDuration(670L);
        animatorAlpha2.setStartDelay(400L);
        this.animatorSet = new AnimatorSet();
        // AnimatorSet.setDuration applies 1100 ms to every child, so the 800 ms and 670 ms values
        // above are replaced; the start delays still apply.
        this.animatorSet.setDuration(1100L);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel( Animator animation) {
                DoubleTapHint.this.cancelled = true;
            }

            @Override
            public void onAnimationEnd( Animator animation) {
                // Trace: show sets replayCount to 0. The first end posts a replay in 400 ms and
                // sets the count to 1. The second end fails 1 < 1, removes the view and reports
                // finished. A cancel sets cancelled first, so the end that follows it also takes
                // the finish branch.
                if (!DoubleTapHint.this.cancelled && DoubleTapHint.this.replayCount < 1) {
                    Message message = DoubleTapHint.this.handler.obtainMessage(1);
                    DoubleTapHint.this.handler.sendMessageDelayed(message, 400L);
                    ++DoubleTapHint.this.replayCount;
                } else {
                    DoubleTapHint.this.removeFromParent();
                    DoubleTapHint.this.callback.onFinished();
                }

            }
        });
        this.animatorSet.playTogether(new Animator[]{animatorTranslationX, animatorTranslationY, animatorScaleX1, animatorScaleY1, animatorAlpha1, animatorScaleX2, animatorScaleY2, animatorAlpha2});
        this.animatorSet.start();
    }

    private void removeFromParent() {
        if (this.view.getParent() != null && this.view.getParent() instanceof ViewGroup) {
            ((ViewGroup)this.view.getParent()).removeView(this.view);
        }

        // Dropping all messages also discards a replay still waiting in its 400 ms gap.
        this.handler.removeCallbacksAndMessages((Object)null);
    }

    /**
     * When the set is running, hide's cancel leads to onAnimationEnd, which reports finished.
     * Otherwise, for example in the gap between passes, nothing else would report it, so it is
     * reported here.
     */
    private void finishHint() {
        boolean running = this.animatorSet != null && this.animatorSet.isStarted();
        this.hide();
        if (!running) {
            this.callback.onFinished();
        }
    }

    public void show() {
        // A double tap reaches onSingleTapUp, onDoubleTap and the ACTION_UP in onDoubleTapEvent,
        // so finishHint can run more than once per gesture. onFinished may then be called again,
        // and the callback must tolerate repeats.
        final GestureDetector gestureDetector = new GestureDetector(this.view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown( MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp( MotionEvent e) {
                DoubleTapHint.this.finishHint();
                return true;
            }

            @Override
            public boolean onDoubleTap( MotionEvent e) {
                DoubleTapHint.this.finishHint();
                return true;
            }

            @Override
            public boolean onDoubleTapEvent( MotionEvent e) {
                // Action 1 is MotionEvent.ACTION_UP, the release of the second tap.
                if (e.getAction() == 1) {
                    DoubleTapHint.this.finishHint();
                }

                return true;
            }

            @Override
            public boolean onFling( MotionEvent e1,  MotionEvent e2, float velocityX, float velocityY) {
                DoubleTapHint.this.finishHint();
                return true;
            }
        });
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility"})
            @Override
            public boolean onTouch( View v,  MotionEvent event) {
                // Returning true consumes every touch on the hint view, so nothing underneath gets
                // touches while it is attached.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Resetting both lets each show run two passes, even after an earlier cancel.
        this.replayCount = 0;
        this.cancelled = false;
        this.playAnimation();
    }

    public void hide() {
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
        }

        this.hand.clearAnimation();
        this.heartLeft.clearAnimation();
        this.heartRight.clearAnimation();
        this.removeFromParent();
    }

    public interface DoubleTapHintCallback {
        void onFinished();
    }
}
