/*
 * Callback contract letting outside code claim a touch event before a view handles it.
 */
package com.renvozo.meipaimv.community.mediadetail2.util.drag;

import android.view.MotionEvent;

public interface DragEvents {

    interface TouchInterceptor{
        boolean intercept(MotionEvent e);
    }
}
