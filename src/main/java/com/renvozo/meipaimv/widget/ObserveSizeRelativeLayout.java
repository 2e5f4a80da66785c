/*
 * Reports this layout's size to a single listener after each size change where both sides are
 * positive. The call is posted to the message queue, so it runs after the current layout pass and
 * reads the measured size.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ObserveSizeRelativeLayout extends RelativeLayout {
    private SizeChangedListener sizeListener;

    public ObserveSizeRelativeLayout(Context context) {
        super(context);
    }

    public ObserveSizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveSizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height is skipped, so a collapsed layout never fires the callback.
        if (w > 0 && h > 0) {
            post(notifySizeTask);
        }
    }

    /**
     * One runnable reused for every post; it reads the listener when it runs, so a listener set
     * after the post still gets the call.
     */
    private Runnable notifySizeTask = new Runnable() {
        @Override
        public void run() {
            if (sizeListener != null) {
                sizeListener.onSize(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    };

    /**
     * 设置大小改变监听
     */
    public void setOnSizeChangedListener(SizeChangedListener listener) {
        this.sizeListener = listener;
    }


    public interface SizeChangedListener {
        /**
         * 控件初次创建或者大小改变时回调
         */
        void onSize(int width, int height);
    }
}
