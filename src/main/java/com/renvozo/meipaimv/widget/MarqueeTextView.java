/*
 * TextView only scrolls a marquee while the view reports focus. This class reports focus as
 * marqueeEnabled and passes that value in place of the real focus flags, so scrolling follows
 * setMarqueeEnable and not actual input focus.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 可以动态开启和关闭跑马灯的TextView
 *
 */
public class MarqueeTextView extends AppCompatTextView {

    private boolean marqueeEnabled = true;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Returns true whenever the marquee is enabled, so it keeps running while another view
        // holds focus.
        return marqueeEnabled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(marqueeEnabled, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(marqueeEnabled);
    }

    public void setMarqueeEnable(boolean enable) {
        if (marqueeEnabled != enable) {
            marqueeEnabled = enable;
            if (marqueeEnabled) {
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                setEllipsize(TextUtils.TruncateAt.END);
            }
            // Passing the new value through the window-focus hook makes the base class start or
            // stop the marquee at once, without waiting for a real focus event.
            onWindowFocusChanged(marqueeEnabled);
        }
    }
}
