package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView that scrolls its text vertically once it is taller than its maximum height, and
 * keeps its parent from taking the drag while it does. A listener sees every touch event.
 */
public class ScrollableTextView extends TextView {

    public interface TouchListener {
        void onTouchEvent(MotionEvent event);
    }

    private TouchListener listener;

    public ScrollableTextView(Context context) {
        this(context, null);
    }

    public ScrollableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(ScrollingMovementMethod.getInstance());
        setVerticalScrollBarEnabled(true);
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTouchEvent(event);
        }
        if (getParent() != null) {
            boolean scrollable = canScrollVertically(1) || canScrollVertically(-1);
            int action = event.getActionMasked();
            getParent().requestDisallowInterceptTouchEvent(scrollable
                    && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
