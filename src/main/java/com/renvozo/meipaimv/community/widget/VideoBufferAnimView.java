/*
 * Draws a buffering sweep: a bitmap crosses the view from left to right, repeating while buffering
 * continues. startBuffering starts a Timer that ticks every 20 ms on its own thread and advances
 * elapsed and progress. onDraw turns progress into the bitmap's horizontal position. stopBuffering
 * lets the current sweep finish unless a sweep has already completed. resetAnimation cancels the
 * timer and posts this view's run, which hides it. The flags are volatile because the timer thread
 * and the main thread share them.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.MainThread;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.media.callback.BufferingListener;

import java.util.Timer;
import java.util.TimerTask;

public class VideoBufferAnimView extends View implements BufferingListener, Runnable {
    /**
     * One sweep covers 1200 ms of elapsed time, advancing 20 per tick.
     */
    private static final int DURATION = 1200;
    private static final int DURATION_UNIT = 20;

    public VideoBufferAnimView(Context context) {
        super(context);
    }

    public VideoBufferAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBufferAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Bitmap bitmap;
    private int bitmapWidth;
    private RectF bufferRect;
    private long elapsed;
    private float progress;
    /**
     * Counts the hold at progress 1 before a restart. It is cleared only in startBuffering and
     * resetAnimation.
     */
    private long fadeOutTime;
    private Timer timer;
    private volatile boolean running = false;
    private boolean backgroundSet;
    /**
     * Set once elapsed passes DURATION. It lets stopBuffering reset at once instead of waiting for
     * the sweep to end.
     */
    private volatile boolean loopCompleted;

    private void loadBitmap(Context context) {
        if (bitmap == null || bitmap.isRecycled()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, with no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_live_loading_light, options);
        }
        if (bitmapWidth == 0) {
            // The bitmap is drawn 200 dp wide, whatever its decoded size.
            bitmapWidth = DisplayUtils.dpToPx(200f);
        }
        if (bufferRect == null) {
            bufferRect = new RectF();
        }
        elapsed = 0;
        progress = 0;
    }

    private void resetAnimation() {
        if (timer != null) {
            // Cancels the timer; purge drops its cancelled tasks.
            timer.purge();
            timer.cancel();
        }
        progress = 0;
        elapsed = 0;
        fadeOutTime = 0;
        postInvalidate();
        // May run on the timer thread, so hiding is posted to the UI thread through run().
        post(this);
    }

    @Override
    @MainThread
    public void startBuffering() {
        if (!backgroundSet) {
            setBackgroundColor(getContext().getApplicationContext().getResources().getColor(R.color.black50));
            backgroundSet = true;
        }
        if (!running) {
            // Drops a pending hide so a restart is not hidden right after it begins.
            removeCallbacks(this);
            running = true;
            loopCompleted = false;
            if (timer != null) {
                timer.purge();
                timer.cancel();
            }
            progress = 0;
            elapsed = 0;
            fadeOutTime = 0;
            loadBitmap(getContext().getApplicationContext());
            timer = new Timer("VideoBufferingTimer");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (elapsed > DURATION) {
                        loopCompleted = true;
                        if (!running) {
                            resetAnimation();
                        } else {
                            // Still buffering past the end: hold at progress 1 for five ticks
                            // (fadeOutTime 0 to 80), then restart the sweep from 0.
                            if (fadeOutTime >= DURATION_UNIT * 5) {
                                elapsed = 0;
                                progress = 0;
                                postInvalidate();
                            } else {
                                progress = 1;
                                postInvalidate();
                                fadeOutTime += DURATION_UNIT;
                            }
                        }
                    } else {
                        // Example: elapsed 600 gives progress 0.5.
                        progress = elapsed / (float) DURATION;
                        postInvalidate();
                        elapsed += DURATION_UNIT;
                    }
                }
            }, 0, DURATION_UNIT);
            setVisibility(VISIBLE);
        }
    }

    @Override
    @MainThread
    public void stopBuffering() {
        if (running) {
            running = false;
            // If no sweep has completed, the timer keeps going until elapsed passes DURATION, then
            // sees running false and resets itself.
            if (loopCompleted) {
                resetAnimation();
            }
        }
    }

    /**
     * Stops the sweep, posts the hide and recycles the bitmap. onDraw skips a recycled bitmap.
     */
    public void release() {
        running = false;
        resetAnimation();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            int mw = getMeasuredWidth();
            int mh = getMeasuredHeight();

            // The bitmap's right edge sits at (width + bitmapWidth) * progress. Example: width
            // 400, bitmapWidth 200, progress 0.5 gives a rect from 100 to 300. Progress 0 places
            // it at -200..0 and progress 1 at 400..600, both off screen.
            float centerX = (mw + bitmapWidth) * progress;
            bufferRect.set(centerX - bitmapWidth, 0, centerX, mh);
            canvas.drawBitmap(bitmap, null, bufferRect, null);
        }
    }

    @Override
    public void run() {
        // Posted by resetAnimation to hide the view on the UI thread.
        setVisibility(GONE);
    }
}
