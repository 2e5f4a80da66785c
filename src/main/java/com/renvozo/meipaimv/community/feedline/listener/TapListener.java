/*
 * Single-tap callback that receives the MotionEvent and returns a boolean.
 */
package com.renvozo.meipaimv.community.feedline.listener;

import android.view.MotionEvent;

public interface TapListener {
    boolean onSingleTap(MotionEvent ev);
}
