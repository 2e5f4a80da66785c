/*
 * Shows a message as a toast-like view added straight to the WindowManager, so its length is not
 * limited to the system toast durations. The constructor fixes the window parameters; setMessage
 * inflates the alert layout with a marquee text view, and setDuration normalises the time. show
 * posts an add followed by a delayed remove on the same handler. setView and removeToastView keep
 * toastView and the window in step when the view is replaced or hidden.
 */
package com.renvozo.meipaimv.apialert;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.statistics.CrashReporter;
import com.renvozo.meipaimv.widget.MarqueeTextView;

/**
 * Description  通过WindowManager实现的自定义Toast
 */
class WindowToast {
    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * WindowToast, which must have one; show and hide run there.
     */
    private Handler handler = new Handler();
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private View toastView;
    private Context context;
    private long durationMs;

    WindowToast(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // Not touchable or focusable, so touches and keys go to the app beneath while the message
        // is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.gravity = Gravity.TOP;
    }

    private void showToastView() {
        try {
            if (toastView != null) {
                if (toastView.getParent() != null) {
                    // Adding a view that is still attached throws, so an attached copy is removed
                    // first.
                    windowManager.removeView(toastView);
                }

                windowManager.addView(toastView, layoutParams);
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
    }
    private void removeToastView() {
        if (toastView != null) {
            if (toastView.getParent() != null) {
                windowManager.removeView(toastView);
            }
            // Nulled so a second hide, or a setView with a new view, finds nothing to remove.
            toastView = null;
        }
    }

    public WindowToast setDuration(long durationMs) {
        if (durationMs < 0) {
            this.durationMs = 0;
        }
        // 0 and 1 match Toast.LENGTH_SHORT and LENGTH_LONG and map to 2000 and 3500 ms; other
        // values are taken as milliseconds, for example 4000 stays 4000.
        if (durationMs == 0) {
            this.durationMs = 2000;
        } else if (durationMs == 1) {
            this.durationMs = 3500;
        } else {
            this.durationMs = durationMs;
        }
        return this;
    }

    public WindowToast setView(View view) {
        // A different view replaces the old one, which is first taken off the window.
        if (this.toastView != view) {
            removeToastView();
        }
        this.toastView = view;
        return this;
    }

    public WindowToast setMessage(String message) {
        View view = View.inflate(context, R.layout.api_alert_toast, null);
        if (view != null) {
            MarqueeTextView toastTextView = (MarqueeTextView) view.findViewById(R.id.toastTextView);
            toastTextView.setText(message);
            toastTextView.setMarqueeEnable(true);
            setView(view);
        }
        return this;
    }

    public WindowToast setMessageWithDuration(String message, long durationMs) {
        return setMessage(message)
                .setDuration(durationMs);
    }

    public void show() {
        handler.post(showTask);
        // The hide delay counts from when show is called, and both tasks share one handler, so the
        // add runs before the remove.
        handler.postDelayed(hideTask, durationMs);
    }

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            showToastView();
        }
    };
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            removeToastView();
        }
    };
}
