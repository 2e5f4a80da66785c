/*
 * Draws an on/off switch: a rounded track, a colored ring that thickens toward the checked look, a
 * fill that trails the thumb, and a circular thumb. One 300 ms ValueAnimator running from 0 to 1
 * drives every transition. It interpolates from startState to endState into currentState, which is
 * what onDraw paints. animState decides how each frame interpolates and what happens when the
 * animation ends. For touch, holding for 100 ms plays a press effect and then lets the thumb
 * follow the finger. A release within 200 ms toggles. A later release after dragging commits the
 * side the finger is on. Geometry comes from onSizeChanged; before the first call, toggles only
 * flip the flag.
 */
package com.renvozo.meipaimv.community.widget;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.renvozo.meipaimv.community.R;

public class SwitchButton extends View implements Checkable {
    /**
     * animState values: NONE idle; SETTLE press effect before dragging; DRAGGING thumb follows the
     * finger; TOGGLE animate back to the stored state; TOGGLE_FULL animate to a state already set
     * by a drag, then notify; TOGGLE_ANIMATOR programmatic toggle that flips checked only when the
     * animation ends.
     */
    private static final int ANIM_NONE = 0;
    private static final int ANIM_SETTLE = 1;
    private static final int ANIM_DRAGGING = 2;
    private static final int ANIM_TOGGLE = 3;
    private static final int ANIM_TOGGLE_FULL = 4;
    private static final int ANIM_TOGGLE_ANIMATOR = 5;

    /**
     * Track outline width in pixels, read in init with a default of 1 dp.
     */
    private int borderWidth;

    /**
     * Fill color of the whole track, drawn before the outline and the ring.
     */
    private int backgroundColor = 0xffbebebe;
    private int uncheckColor = 0xffbebebe;
    private int checkedColor = 0xffff3355;
    private int animState = ANIM_NONE;
    private ValueAnimator animator;
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    /**
     * Time of ACTION_DOWN; a release 200 ms or less after it counts as a tap.
     */
    private long downTime;

    /**
     * Half the inner height, so the track ends are semicircles. It is also the ring width of the
     * fully checked look.
     */
    private float radius;
    private float innerHeight;

    private float left;
    private float top;
    private float right;
    private float bottom;

    private float centerY;
    /**
     * uncheckedX and checkedX are the thumb centers at the two ends; drags and progress values map
     * linearly between them.
     */
    private float uncheckedX;
    private float checkedX;
    private float innerRadius;
    private float centerX;

    private Paint paint;
    private Paint buttonPaint;

    /**
     * currentState is drawn each frame; startState and endState are the endpoints of whichever
     * animation is running.
     */
    private ThumbState currentState;
    private ThumbState startState;
    private ThumbState endState;

    private boolean checked;
    private OnCheckedChangeListener checkedChangeListener;
    private boolean enableEffect;

    /**
     * True between ACTION_DOWN and UP or CANCEL; the delayed press runnable checks it before
     * starting.
     */
    private boolean pressed = false;

    /**
     * Set after the first onSizeChanged. Until then the position fields are zero, so toggles skip
     * animation.
     */
    private boolean sizeInitialized = false;

    public SwitchButton(Context context) {
        super(context);
        init(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Uses the system display metrics rather than the context's.
     */
    private int dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Posted 100 ms after ACTION_DOWN. It starts the press effect only when no state is active, so
     * a quick tap never shows it.
     */
    private Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAnimating()) {
                startPressAnimation();
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            // Runs from 0 to 1 over the animator's duration.
            float value = (float) animation.getAnimatedValue();
            switch (animState) {
                case ANIM_SETTLE:
                case ANIM_TOGGLE:
                case ANIM_TOGGLE_FULL:
                    // Linear blend: with start ring 0, end ring 20 and value 0.5, the ring is 10.
                    currentState.ringWidth = startState.ringWidth + (endState.ringWidth - startState.ringWidth) * value;
                    // SETTLE leaves position alone, because ACTION_MOVE sets it from the finger
                    // while settling.
                    if (animState != ANIM_SETTLE) {
                        currentState.position = startState.position + (endState.position - startState.position) * value;
                    }
                    currentState.color = (int) colorEvaluator.evaluate(value, startState.color, endState.color);
                    break;
                case ANIM_TOGGLE_ANIMATOR:
                    currentState.position = startState.position + (endState.position - startState.position) * value;
                    // Color and ring are derived from where the thumb is. Example: uncheckedX 30,
                    // checkedX 90, position 60 gives progress 0.5, a color halfway between the two
                    // colors and a ring of radius*0.5.
                    float progress = (currentState.position - uncheckedX) / (checkedX - uncheckedX);
                    currentState.color = (int) colorEvaluator.evaluate(progress, uncheckColor, checkedColor);
                    currentState.ringWidth = radius * progress;
                    break;
            }
            // postInvalidate, so a redraw is requested whatever thread the update runs on.
            postInvalidate();
        }
    };

    private void notifyListener() {
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, isChecked());
        }
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Animator.cancel also delivers onAnimationEnd, so this runs with the animState in
            // effect before a cancel. That is why callers set animState only after cancelling.
            switch (animState) {
                case SwitchButton.ANIM_SETTLE:
                    // The press effect ends in dragging with a full ring, and moves from then on
                    // drive both position and color.
                    animState = ANIM_DRAGGING;
                    currentState.ringWidth = radius;
                    postInvalidate();
                    break;
                case SwitchButton.ANIM_TOGGLE:
                    animState = ANIM_NONE;
                    postInvalidate();
                    break;
                case ANIM_TOGGLE_FULL:
                    animState = ANIM_NONE;
                    postInvalidate();

                    // checked was already changed by ACTION_UP before this animation, so only the
                    // listener call remains.
                    notifyListener();
                    break;
                case ANIM_TOGGLE_ANIMATOR:
                    // checked flips only here, so isChecked reports the old value for the whole
                    // animation.
                    checked = !checked;
                    animState = ANIM_NONE;
                    postInvalidate();
                    notifyListener();
                    break;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private void init(Context context, AttributeSet attrs) {
        // Marks the view clickable through the superclass.
        super.setClickable(true);

        // With null attrs (the one-argument constructor), each getter below falls back to its
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        uncheckColor = a.getColor(R.styleable.SwitchButton_sb_uncheck_color, uncheckColor);
        checkedColor = a.getColor(R.styleable.SwitchButton_sb_checked_color, checkedColor);
        // The border defaults to 1 dp when the attribute is absent.
        borderWidth = a.getDimensionPixelOffset(R.styleable.SwitchButton_sb_border_width, dpToPx(1));

        int buttonColor = a.getColor(R.styleable.SwitchButton_sb_button_color, 0xFFFFFFFF);
        this.checked = a.getBoolean(R.styleable.SwitchButton_sb_checked, false);
        backgroundColor = a.getColor(R.styleable.SwitchButton_sb_background, backgroundColor);

        enableEffect = a.getBoolean(R.styleable.SwitchButton_sb_enable_effect, true);

        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setColor(buttonColor);

        currentState = new ThumbState();
        startState = new ThumbState();
        endState = new ThumbState();

        // One shared animator for every state. It runs once for 300 ms. Starting a new effect
        // while it runs needs either a cancel or the isRunning guards used below.
        animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(300);
        animator.setRepeatCount(0);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers from back to front: track fill, outline in the unchecked color, ring in the
        // current color, a fill up to the thumb, and the thumb.
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);

        drawRoundRectCompat(canvas, left, top, right, bottom, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(uncheckColor);
        drawRoundRectCompat(canvas, left, top, right, bottom, radius, paint);

        // The ring is stroked on a path inset by half its width, with stroke width border +
        // ringWidth, so it grows inward. Example: left 2, border 2, ringWidth 20 gives a path at
        // 12 with width 22, covering 1 to 23. Its outer edge matches the outline's outer edge at
        // 1.
        float stroke1 = 0.5f * currentState.ringWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(currentState.color);
        paint.setStrokeWidth(borderWidth + 2 * stroke1);
        drawRoundRectCompat(canvas, left + stroke1, top + stroke1, right - stroke1, bottom - stroke1, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        // Still painted in the current color. The left semicircle (90° sweeping 180°) plus the
        // rectangle up to the thumb center form a filled bar that trails the thumb.
        drawArcCompat(canvas, left, top, left + 2 * radius, top + 2 * radius, 90, 180, paint);
        canvas.drawRect(left + radius, this.top, currentState.position, this.top + 2 * radius, paint);
        drawThumb(canvas, currentState.position, this.centerY);
    }

    private void drawThumb(Canvas canvas, float centerX, float centerY) {
        // White-by-default thumb fill, then a 1 px light grey outline on top.
        canvas.drawCircle(centerX, centerY, innerRadius, buttonPaint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xffdddddd);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);
    }

    private void drawArcCompat(Canvas canvas, float left, float top, float right, float bottom, float startAngle, float sweepAngle, Paint paint) {
        // The float-argument drawArc and drawRoundRect overloads exist only from Lollipop; older
        // versions need a RectF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, true, paint);
        } else {
            canvas.drawArc(new RectF(left, top, right, bottom), startAngle, sweepAngle, true, paint);
        }
    }

    private void drawRoundRectCompat(Canvas canvas, float left, float top, float right, float bottom, float radius, Paint paint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
        } else {
            canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: h 60, border 2 gives innerHeight 56, radius 28 and innerRadius 26. With w 120,
        // the track spans 2 to 118, uncheckedX is 30 and checkedX is 90.
        innerHeight = h - borderWidth * 2;

        radius = innerHeight * 0.5f;
        innerRadius = radius - borderWidth;

        left = borderWidth;
        top = borderWidth;

        right = w - borderWidth;
        bottom = h - borderWidth;

        centerX = (left + right) * 0.5f;
        centerY = (top + bottom) * 0.5f;

        uncheckedX = left + radius;
        checkedX = right - radius;

        // Snaps currentState to the checked flag with no animation, because the size change
        // invalidates the old positions.
        if (isChecked()) {
            setCheckedViewState(currentState);
        } else {
            setUnCheckViewState(currentState);
        }

        sizeInitialized = true;

        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch returns false, so the event is not consumed.
        if (!isEnabled()) return false;
        // While a toggle or settle-back runs, every event is swallowed. Only the press effect can
        // be interrupted by a drag or release.
        if (animator.isRunning() && animState != ANIM_SETTLE) return true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downTime = System.currentTimeMillis();

                // Drops any earlier pending press so a repeat down does not queue two.
                removeCallbacks(pressRunnable);
                postDelayed(pressRunnable, 100);
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = event.getX();
                // Finger x is taken as a fraction of the full width, clamped to 0..1. Example:
                // width 120, x 90 gives 0.75, so position = 30 + 60*0.75 = 75. While settling,
                // only position follows the finger; ring and color keep animating.
                if (isSettling()) {
                    float fraction = Math.max(0.f, Math.min(1.f, offset / this.getWidth()));
                    currentState.position = uncheckedX + (checkedX - uncheckedX) * fraction;
                } else if (isDragging()) {
                    float fraction = Math.max(0.f, Math.min(1.f, offset / this.getWidth()));
                    currentState.position = uncheckedX + (checkedX - uncheckedX) * fraction;
                    // While dragging, color also follows the fraction; the ring stays at full
                    // radius.
                    currentState.color = (int) colorEvaluator.evaluate(fraction, uncheckColor, checkedColor);
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                removeCallbacks(pressRunnable);

                // A release within 200 ms toggles even if the finger moved. A running press effect
                // is cancelled first, because toggleAnimated returns early while the animator
                // runs.
                if (System.currentTimeMillis() - downTime <= 200) {
                    if (animator.isRunning()) {
                        animator.cancel();
                    }
                    toggle();
                } else if (isDragging()) {
                    float xCenter = event.getX();
                    float fraction = Math.max(0.f, Math.min(1.f, xCenter / this.getWidth()));
                    // Only a release strictly past half the width means checked. The same state
                    // animates back. A change sets checked now, and TOGGLE_FULL notifies when it
                    // ends.
                    boolean checked = fraction > 0.5;
                    if (checked == isChecked()) {
                        startSettleAnimation();
                    } else {
                        this.checked = checked;
                        startToggleAnimation();
                    }
                } else if (isSettling()) {
                    // Released during the press effect: animate back to the stored state.
                    startSettleAnimation();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                removeCallbacks(pressRunnable);

                // A cancelled gesture always returns to the current checked state.
                if (isSettling() || isDragging()) {
                    startSettleAnimation();
                }
                break;
        }
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        // The same value only redraws. A change toggles, animated when enableEffect is set, and
        // never notifies the listener.
        if (checked == isChecked()) {
            postInvalidate();
            return;
        }
        toggleAnimated(enableEffect, false);
    }

    /**
     * Toggles the switch, animated if requested and the effect is enabled, optionally notifying the listener.
     */
    private void toggleAnimated(boolean animated, boolean notifyCallback) {
        // Disabled switches ignore this, so setChecked and toggle also do nothing while disabled.
        if (!isEnabled()) return;
        // Before layout there is no geometry to animate; flip the flag and let onSizeChanged place
        // the thumb.
        if (!sizeInitialized) {
            checked = !checked;
            if (notifyCallback) {
                notifyListener();
            }
            return;
        }
        // Ignored while any animation runs, including the press effect.
        if (animator.isRunning()) return;

        if (enableEffect && animated) {
            // endState is the opposite of the current flag, because checked flips only in
            // onAnimationEnd.
            animState = ANIM_TOGGLE_ANIMATOR;

            startState.copyFrom(currentState);


            if (isChecked()) {
                setUnCheckViewState(endState);
            } else {
                setCheckedViewState(endState);
            }
            animator.start();
        } else {
            // Immediate path: flip, snap currentState to the new look and redraw at once.
            checked = !checked;
            if (isChecked()) {
                setCheckedViewState(currentState);
            } else {
                setUnCheckViewState(currentState);
            }

            postInvalidate();

            if (notifyCallback) {
                notifyListener();
            }
        }

    }

    /**
     * True for any state other than NONE, including DRAGGING, when the animator may be idle.
     */
    private boolean isAnimating() {
        return animState != ANIM_NONE;
    }

    private boolean isSettling() {
        return animState == ANIM_SETTLE || animState == ANIM_TOGGLE;
    }

    private boolean isDragging() {
        return animState == ANIM_DRAGGING;
    }

    private void startPressAnimation() {
        // Runs only if the finger is still down and no state is active.
        if (!isAnimating() && pressed) {
            if (animator.isRunning()) {
                animator.cancel();
            }

            animState = ANIM_SETTLE;

            startState.copyFrom(currentState);
            endState.copyFrom(currentState);

            // Checked keeps the copied ring. Unchecked grows the ring to full radius as the press
            // effect, so that dragging starts from a full ring.
            if (isChecked()) {
                endState.color = checkedColor;
                endState.position = checkedX;
            } else {
                endState.color = uncheckColor;
                endState.position = uncheckedX;
                endState.ringWidth = radius;
            }

            animator.start();
        }
    }

    private void startSettleAnimation() {
        if (isDragging() || isSettling()) {
            if (animator.isRunning()) {
                animator.cancel();
            }

            // Animates to the stored checked state and ends in NONE without notifying.
            animState = ANIM_TOGGLE;

            startState.copyFrom(currentState);

            if (isChecked()) {
                setCheckedViewState(endState);
            } else {
                setUnCheckViewState(endState);
            }
            animator.start();
        }
    }

    private void startToggleAnimation() {
        if (animator.isRunning()) {
            animator.cancel();
        }

        // Used after ACTION_UP has already set checked, so endState matches the new value.
        animState = ANIM_TOGGLE_FULL;

        startState.copyFrom(currentState);

        if (isChecked()) {
            setCheckedViewState(endState);
        } else {
            setUnCheckViewState(endState);
        }

        animator.start();
    }

    /**
     * Checked look: full ring, checked color, thumb at the right end. Null is ignored.
     */
    private void setCheckedViewState(ThumbState state) {
        if (state != null) {
            state.ringWidth = radius;
            state.color = checkedColor;
            state.position = checkedX;
        }
    }

    /**
     * Unchecked look: no ring, unchecked color, thumb at the left end.
     */
    private void setUnCheckViewState(ThumbState state) {
        if (state != null) {
            state.ringWidth = 0;
            state.color = uncheckColor;
            state.position = uncheckedX;
        }
    }

    /**
     * Snapshot of thumb position, ring width and color. copyFrom ignores null.
     */
    private static class ThumbState {

        float position;
        int color;
        float ringWidth;

        ThumbState() {

        }

        private void copyFrom(ThumbState state) {
            if (state != null) {
                this.position = state.position;
                this.color = state.color;
                this.ringWidth = state.ringWidth;
            }

        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Toggles the switch and notifies the listener.
     */
    public void toggleAnimated(boolean animated){
        // Unlike setChecked, this path notifies the listener after the change.
        toggleAnimated(animated, true);
    }

    @Override
    public void toggle() {
        // toggle always requests animation; whether it animates still depends on enableEffect.
        toggleAnimated(true);
    }

    /**
     * Final and empty, so click listeners are discarded; changes are reported through
     * OnCheckedChangeListener.
     */
    @Override
    @Deprecated
    public final void setOnClickListener(View.OnClickListener onClickListener) {
    }

    /**
     * Final and empty, so long-click listeners are discarded as well.
     */
    @Override
    @Deprecated
    public final void setOnLongClickListener(OnLongClickListener onLongClickListener) {
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Called after touch toggles, drag commits and the public toggle methods, but not after
     * setChecked.
     */
    public interface OnCheckedChangeListener {

        void onCheckedChanged(SwitchButton v, boolean isChecked);
    }
}
