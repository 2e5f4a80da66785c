/*
 * Callback pair for scroll gestures and raw view touches; both hand a boolean result back to the
 * caller.
 */
package com.renvozo.meipaimv.community.feedline.listener;

import android.view.MotionEvent;
import android.view.View;

public interface GestureListener {
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onViewTouch(View view, MotionEvent motionEvent);
}
