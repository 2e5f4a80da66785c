/*
 * Shows text toasts as overlay windows added straight to the WindowManager, one at a time, with a
 * chosen gravity, offset and duration. Each show() call appends to one static queue, and a static
 * Handler runs a loop: showNext peeks at the head, posts its attach, and after its duration posts
 * its detach and then the next showNext. detachView polls the head off the queue. pendingCount is
 * 1 while the loop runs and drops to 0 once the queue is empty, so the next show() restarts the
 * loop.
 */
package com.renvozo.meipaimv.community.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 可以指定位置和时间的Toast
 *
 */
class CustomToast {

    /**
     * Built with the no-argument constructor during class initialization, so it posts to the
     * looper of the thread that first loads this class.
     */
    private static Handler handler = new Handler();
    private static BlockingQueue<CustomToast> queue = new LinkedBlockingQueue<>();
    /**
     * Serves as the loop's running flag: 0 when idle, and 1 from the show() that starts the loop
     * until showNext finds the queue empty.
     */
    private static AtomicInteger pendingCount = new AtomicInteger(0);
    private static final Runnable showNextRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };
    private final Runnable showRunnable = new Runnable() {
        public void run() {
            attachView();
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            detachView();
        }
    };
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View view;
    private long duration;

    private CustomToast(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.windowAnimations = android.R.style.Animation_Toast;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mLayoutParams.setTitle("");
        // These flags keep the screen on while the toast shows and let focus and touches pass
        // through to the windows beneath.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * The duration goes through setDuration, so Toast.LENGTH_LONG (1) gives 3500 ms. The toast
     * sits bottom-centred, 64 dp above the bottom edge, with the dp value converted to pixels.
     */
    public static CustomToast makeText(Context context, String content, long duration) {
        CustomToast result = new CustomToast(context);
        return result.setText2(content).setDuration(duration)
                .setPosition(Gravity.BOTTOM, 0,
                        com.renvozo.library.util.display.DisplayUtils.dip2px((float) 64));
    }

    /**
     * Removing first avoids adding a view that is already attached to a window. A platform that
     * refuses toast windows to apps throws from addView here, on the handler, outside the caller's
     * try/catch: the toast is then skipped, and detachView still takes it off the queue.
     */
    private void attachView() {
        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            try {
                windowManager.addView(view, mLayoutParams);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void detachView() {
        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            view = null;
        }
        // Dequeues whether or not a view was shown, so the next showNext() peeks the following
        // toast.
        queue.poll();
    }

    /**
     * Runs on the handler. hideRunnable and showNextRunnable get the same delay and are posted in
     * that order, so the detach, which polls the head, runs before the next peek and each toast
     * shows once.
     */
    private static void showNext() {
        CustomToast t = queue.peek();
        // An empty queue ends the loop; setting the count back to 0 lets the next show() post this
        // method again.
        if (t == null) {
            pendingCount.decrementAndGet();
        } else {
            handler.post(t.showRunnable);
            handler.postDelayed(t.hideRunnable, t.duration);
            handler.postDelayed(showNextRunnable, t.duration);
        }
    }

    public CustomToast setPosition(int gravity, int offsetX, int offsetY) {
        mLayoutParams.gravity = gravity;
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            mLayoutParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            mLayoutParams.verticalWeight = 1.0f;
        }
        mLayoutParams.y = offsetY;
        mLayoutParams.x = offsetX;
        return this;
    }

    /**
     * 0 and 1 are read as Toast.LENGTH_SHORT and LENGTH_LONG and become 2000 and 3500 ms. Other
     * values count as milliseconds, e.g. 5000 shows for five seconds.
     */
    public CustomToast setDuration(long duration) {
        if (duration < 0L) {
            this.duration = 0L;
        }
        if (duration == 0L) {
            this.duration = 2000L;
        } else if (duration == 1L) {
            this.duration = 3500L;
        } else {
            this.duration = duration;
        }
        return this;
    }

    public CustomToast setView(View view) {
        this.view = view;
        return this;
    }

    /**
     * A system Toast is built here only to borrow its view and fill in its message TextView. If
     * getView() returns null, no view is set: attachView then adds nothing, but the toast still
     * holds its queue slot for its whole duration.
     */
    public CustomToast setText2(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.message);
            textView.setText(text);
            setView(view);
        }
        return this;
    }

    public void show() {
        queue.offer(this);
        if (pendingCount.get() == 0) {
            pendingCount.incrementAndGet();
            handler.post(showNextRunnable);
        }
    }

}
