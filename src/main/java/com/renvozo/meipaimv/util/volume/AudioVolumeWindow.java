/*
 * Shows a small volume overlay with an icon and an AudioVolumeProgressBar, added to the activity's
 * WindowManager near the top of the screen. The constructor adds the view and fades it in over 250
 * ms. When the fade-in ends, a 3 s timer posts hideRunnable, which fades the window out and then
 * destroys it. updateVolume clamps the level, updates the bar and the icon, and restarts the timer
 * unless the fade-in is still running. A static weak reference tracks the latest window, and
 * getInstanceForActivity drops a window that belongs to a different activity.
 */
package com.renvozo.meipaimv.util.volume;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.AnimationUtils2;

import java.lang.ref.WeakReference;

/***
 * 音量调节窗口
 */
public class AudioVolumeWindow {
    /**
     * This is weak, so the static field alone does not keep a window or its activity alive. The
     * constructor sets it and destroy clears it.
     */
    private static WeakReference<AudioVolumeWindow> instanceRef;

    private Activity parentActivity;
    /**
     * Main-looper handler. removeCallbacksAndMessages(null) on it drops every pending hide at
     * once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            AudioVolumeLog.log("audio window on timer timeout");
            // Pending copies of this runnable are dropped before the fade-out starts.
            handler.removeCallbacksAndMessages(null);

            // rootView is null after destroy, so a timer that fires late does nothing.
            if (rootView != null) {
                cancelAnimation();
                rootView.animate()
                        .alpha(0.0f)
                        .setDuration(250)
                        .setListener(new AnimationUtils2.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The view is removed only after the 250 ms fade-out ends.
                                // cancelAnimation clears this listener, so an interrupted fade-out
                                // never reaches destroy.
                                destroy();
                            }
                        })
                        .start();
            }
        }
    };
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /**
     * Holds the icon last set, so setImageResource is only called on a change. It starts as the
     * volume-up icon, so the first volume-up with a level above zero sets nothing.
     */
    private int currentIconRes = R.drawable.audio_volume_up_ic;

    /**
     * Once destroy sets this, updateVolume ignores every call, and callers must build a new
     * window.
     */
    private boolean destroyed;
    /**
     * True from the start of the fade-in until its end. Meanwhile updateVolume leaves the timer
     * alone, because the end of the fade-in posts it.
     */
    private boolean showingAnimation;

    private View rootView;
    private ImageView iconView;
    private AudioVolumeProgressBar progressBar;
    private int maxVolume;
    private int initialVolume;

    @Nullable
    static AudioVolumeWindow getInstanceForActivity(Activity activity) {
        // Null when no window was created or the weak reference was already collected.
        AudioVolumeWindow window = instanceRef == null ? null : instanceRef.get();
        AudioVolumeLog.log("get audio window instance = " + window);
        // A window from another activity is destroyed, so the caller gets null and must build a
        // new one for the current activity.
        if (window != null && window.parentActivity != activity) {
            AudioVolumeLog.log("audio window instance not belongs to current activity");
            window.destroy();
            window = null;
        }
        return window;
    }

    static void dismissCurrent() {
        AudioVolumeWindow window = instanceRef == null ? null : instanceRef.get();
        if (window != null) {
            window.destroy();
        }
    }

    /**
     * windowManager and layoutParams must be ready before showWindow adds the view, and the static
     * reference is replaced only after the view is added. An earlier window is not destroyed here.
     */
    AudioVolumeWindow(Activity activity, int initialVolume, int maxVolume) {
        AudioVolumeLog.log("create new audio window = " + this + ", parent activity = " + activity);
        this.parentActivity = activity;
        this.maxVolume = maxVolume;
        this.initialVolume = initialVolume;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        layoutParams.gravity = Gravity.TOP;//窗口的位置
        // The 171 × 30 dp window is centered vertically inside the top action bar. For example, a
        // bar of 48 px and a window of 30 px give y = (48 - 30) / 2 = 9 px.
        layoutParams.width = DisplayUtils.dip2px(171);
        int windowHeight = DisplayUtils.dip2px(30);
        layoutParams.y = (int) ((BaseApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.top_action_bar_height)
                - windowHeight) / 2F);
        layoutParams.height = windowHeight;
        // Not focusable and not touch-modal, so keys and touches outside the small window still
        // reach the activity.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        showWindow(activity);

        instanceRef = new WeakReference<>(this);
        destroyed = false;
    }

    private void showWindow(Context context) {
        // Inflated without a parent because the window manager, not a view group, holds this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_audio_volume_window, null);
        iconView = (ImageView) rootView.findViewById(R.id.iv_audio_volume_window);
        progressBar = (AudioVolumeProgressBar) rootView.findViewById(R.id.pb_audio_volume_window);
        progressBar.setMax(maxVolume);
        // initialVolume is passed here without the 0..max clamp that updateVolume applies.
        progressBar.setProgress(initialVolume);

        windowManager.addView(rootView, layoutParams);

        showingAnimation = true;
        // The view starts fully transparent so the 250 ms animation below can fade it in.
        rootView.setAlpha(0.0f);
        rootView.animate()
                .alpha(1.0f)
                .setDuration(250)
                .setListener(new AnimationUtils2.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AudioVolumeLog.log("audio window on show animation end");
                        showingAnimation = false;
                        // The 3 s hide countdown begins only after the fade-in completes.
                        handler.postDelayed(hideRunnable, 3 * 1000);
                    }
                })
                .start();
    }

    /**
     * Cancelling an animator also calls its onAnimationEnd. Removing the listener first keeps a
     * cancel from destroying the window or posting the hide timer.
     */
    private void cancelAnimation() {
        if (rootView != null) {
            rootView.clearAnimation();
            rootView.animate()
                    .setListener(null)
                    .cancel();
        }
    }

    /**
     * Each step checks for null or a parent, so a second call finds nothing attached and removes
     * nothing.
     */
    public void destroy() {
        destroyed = true;
        AudioVolumeLog.log("destroy audio window = " + this);
        handler.removeCallbacksAndMessages(null);
        // Whatever window the static reference points to is cleared, not only this one.
        if (instanceRef != null) {
            instanceRef.clear();
        }
        instanceRef = null;

        cancelAnimation();
        // WindowManager rejects removing a view that is not attached, so the parent check covers
        // views already removed or never added.
        if (windowManager != null && rootView != null && rootView.getParent() != null) {
            windowManager.removeViewImmediate(rootView);
        }
        rootView = null;
        windowManager = null;
        progressBar = null;
    }

    public void updateVolume(int targetVolume, boolean volumeUp) {
        // Any pending hide is cancelled first. It is posted again at the end unless the window is
        // destroyed or still fading in.
        handler.removeCallbacksAndMessages(null);
        AudioVolumeLog.log("audio window update volume = " + targetVolume + ", volumeUp = " + volumeUp);
        if (destroyed) {
            AudioVolumeLog.log("audio window was destroyed");
            return;
        }

        // The level is clamped to 0..maxVolume: 18 with max 15 shows 15, and -2 shows 0.
        targetVolume = Math.max(0, targetVolume);
        targetVolume = Math.min(maxVolume, targetVolume);

        if (progressBar != null) {
            progressBar.setProgress(targetVolume);
        }

        if (iconView != null) {
            int imageRes;
            // A level of 0 shows the mute icon in either direction. Above 0, the icon follows the
            // key direction.
            if (volumeUp) {
                imageRes = targetVolume > 0 ? R.drawable.audio_volume_up_ic : R.drawable.audio_volume_mute_ic;
            } else {
                imageRes = targetVolume > 0 ? R.drawable.audio_volume_down_ic : R.drawable.audio_volume_mute_ic;
            }

            if (imageRes != currentIconRes) {
                currentIconRes = imageRes;
                iconView.setImageResource(imageRes);
            }

        }

        // Outside the fade-in, a running fade-out is cancelled and the view made opaque again,
        // then a fresh 3 s timer starts. During the fade-in, the end listener posts the timer
        // instead.
        if (!showingAnimation) {
            AudioVolumeLog.log("reset audio window timer");
            if (rootView != null) {
                cancelAnimation();
                rootView.setAlpha(1.0f);
            }

            handler.postDelayed(hideRunnable, 3 * 1000);
        }
    }
}
