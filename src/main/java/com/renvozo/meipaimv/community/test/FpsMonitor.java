/*
 * Measures the UI frame rate with Choreographer frame callbacks and shows it as a yellow number in
 * a small overlay window at the top right of the screen. start resets the counters, adds the
 * overlay view and posts the callback. The callback re-posts itself on every frame and, once more
 * than intervalMillis has passed since the last report, converts the frames counted into frames
 * per second and writes the value into the view. stop clears the running flag, removes the
 * callback and drops the view, so the next start builds a fresh one.
 */
package com.renvozo.meipaimv.community.test;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Choreographer;
import android.view.Choreographer.FrameCallback;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DisplayUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@TargetApi(16)
public final class FpsMonitor {
    private static FpsMonitor instance;
    private Choreographer choreographer;
    private WindowManager windowManager;
    private TextView fpsView;
    private WindowManager.LayoutParams layoutParams;
    private long lastFrameTimeMillis = 0L;
    private int frameCount = 0;
    /**
     * The reporting window is 500 ms, so the number updates about twice per second.
     */
    private int intervalMillis = 500;
    private boolean running = false;

    /**
     * The callback and the start and stop methods share running, lastFrameTimeMillis and
     * frameCount.
     */
    private FrameCallback frameCallback = new FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) {
                // A callback that is still queued after stop() unregisters itself here and ends
                // the loop.
                choreographer.removeFrameCallback(frameCallback);
            } else {
                long thisFrameTimeMillis = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
                if (lastFrameTimeMillis > 0) {
                    long intervalTimeMillis = thisFrameTimeMillis - lastFrameTimeMillis;
                    frameCount++;
                    if (intervalTimeMillis > intervalMillis) {
                        // For example, 31 frames counted over 516 ms gives 31 * 1000 / 516 ≈
                        // 60.08, which showFps displays as "60".
                        double fps = (frameCount * 1000d) / intervalTimeMillis;
                        lastFrameTimeMillis = thisFrameTimeMillis;
                        frameCount = 0;
                        showFps(fps);
                    }
                } else {// init
                    // The first frame only sets the base time, so the first report covers frames
                    // counted from this frame onward.
                    lastFrameTimeMillis = thisFrameTimeMillis;
                }
                // Choreographer callbacks fire once, so the callback must re-post itself each
                // frame to keep measuring.
                choreographer.postFrameCallback(this);
            }
        }
    };

    private FpsMonitor() {
        choreographer = Choreographer.getInstance();
        windowManager = (WindowManager) BaseApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The overlay is a toast-type window that cannot take focus or touches, so it never blocks
        // input to the app.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.setTitle("");
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
    }

    /**
     * Lazily creates a single instance on the first call, with no locking.
     */
    public static FpsMonitor getInstance() {
        if (instance == null) {
            instance = new FpsMonitor();
        }
        return instance;
    }

    private void showFps(double fps) {
        Debug.log("FpsHelper", "onFpsUpdate fps = " + fps);
        if (fpsView != null) {
            fpsView.setText(String.format(Locale.getDefault(), "%.0f", fps));
        }
    }

    private void attachView() {
        if (fpsView == null) {
            fpsView = new TextView(BaseApplication.getApplication());
            fpsView.setTextSize(16);
            fpsView.setTextColor(Color.YELLOW);
            fpsView.setShadowLayer(DisplayUtils.dipToPx(1), 0, 0, Color.BLACK);
            fpsView.setPadding(0, 0, DisplayUtils.dipToPx(10), 0);
        }
        // Removes the view if it is already attached, so that addView is never called twice for
        // the same view.
        if (fpsView.getParent() != null) {
            windowManager.removeView(fpsView);
        }
        windowManager.addView(fpsView, layoutParams);
    }

    private void detachView() {
        if (fpsView != null) {
            if (fpsView.getParent() != null) {
                windowManager.removeView(fpsView);
            }
            // Clearing the reference makes the next attachView create a new TextView.
            fpsView = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (!running) {
            running = true;
            // Reset so that a restart begins a new measuring window instead of mixing in stale
            // counts.
            lastFrameTimeMillis = 0L;
            frameCount = 0;
            attachView();
            choreographer.postFrameCallback(frameCallback);
        }
    }

    public void stop() {
        if (running) {
            running = false;
            choreographer.removeFrameCallback(frameCallback);
            detachView();
        }
    }

}
