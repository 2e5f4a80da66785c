/*
 * Circular avatar view that spins continuously once it has a size, using a six-second linear
 * rotation about its centre that repeats forever. The first size change with a positive width and
 * height builds the animation, and a posted runnable starts it one second later, but only if no
 * animation is already set on the view. Attaching to a window posts that delayed start again,
 * while detaching or becoming GONE removes the pending start and cancels the animation. A null
 * image is replaced by a shared circular placeholder that is decoded once into a static field.
 */
package com.renvozo.meipaimv.community.feedline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.widget.NonRequestImageView;

/**
 * 音乐脸专用头像，带旋转动画
 */
public class MusicalFaceImageView extends NonRequestImageView {

    /**
     * Shared by all instances and created lazily by loadPlaceholder, so it is decoded only while
     * it is still null.
     */
    public static RoundedBitmapDrawable placeholderDrawable;
    /**
     * Set on the first sized layout and never reset, so later size changes do not rebuild the
     * animation. Later starts reuse the existing rotateAnimation.
     */
    private boolean animationStarted = false;
    private RotateAnimation rotateAnimation;

    /**
     * 延时一秒开始动画的任务
     */
    private Runnable startAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            // A null rotateAnimation means no usable size has been seen yet. The getAnimation
            // check keeps the repeated posts from attach and startRotation from restarting an
            // animation that is already running.
            if (rotateAnimation != null && getAnimation() == null) {
                startAnimation(rotateAnimation);
            }
        }
    };

    public MusicalFaceImageView(Context context) {
        this(context, null);
    }

    public MusicalFaceImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void loadPlaceholder(){
        if (placeholderDrawable == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 stores two bytes per pixel, half of ARGB_8888, and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            placeholderDrawable = RoundedBitmapDrawableFactory.create(BaseApplication.getApplication().getResources(), 
                    BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(), R.drawable.default_scene, options));
            placeholderDrawable.setCircular(true);
        }
    }

    private void startRotation() {
        if (!animationStarted) {
            animationStarted = true;
            // The pivot is the view centre in pixels; for a 120x80 view, shifting right by one
            // gives 60 and 40.
            float x = (getWidth() >> 1);
            float y = (getHeight() >> 1);

            // The shared placeholder is decoded here as well, if no null image has decoded it
            // already.
            loadPlaceholder();

            rotateAnimation = new RotateAnimation(0, 360, x, y);
            rotateAnimation.setDuration(6000);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            // 延迟1000毫秒才开始启动动画
            removeCallbacks(startAnimationRunnable);
            postDelayed(startAnimationRunnable, 1000);
        }
    }

    private void stopRotation() {
        removeCallbacks(startAnimationRunnable);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            // cancel alone leaves the animation attached to the view. clearAnimation detaches it,
            // so getAnimation returns null and the runnable can start it again after a later
            // attach.
            clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first leaves only one pending start when attach follows the post made in
        // startRotation.
        removeCallbacks(startAnimationRunnable);
        // 延迟1000毫秒才开始启动动画
        postDelayed(startAnimationRunnable, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both sides must be positive because the pivot is taken from them; a zero-size layout
        // waits for a later size change.
        if (!animationStarted && w > 0 && h > 0) {
            startRotation();
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // 如果没有设置头像，就设置默认图片
        if (drawable == null) {
            loadPlaceholder();
            drawable = placeholderDrawable;
        }
        super.setImageDrawable(drawable);
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 隐藏的状态下停止旋转动画
        if (visibility == GONE) {
            stopRotation();
        }
    }

}
