/*
 * Feeds every touch on the view to a GestureDetector built from the view's context. On a double
 * tap, the listener gets the view given to the constructor, not the view the event came from.
 */
package com.renvozo.meipaimv.util.scroll;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a double tap on the view it is set on.
 */
public class DoubleTapTouchListener implements View.OnTouchListener {

    public interface OnDoubleTapListener {
        void onDoubleTap(View view);
    }

    private final GestureDetector gestureDetector;

    public DoubleTapTouchListener(final View view, final OnDoubleTapListener listener) {
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap(view);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the view's own click and long-click handling from running.
        return true;
    }
}
