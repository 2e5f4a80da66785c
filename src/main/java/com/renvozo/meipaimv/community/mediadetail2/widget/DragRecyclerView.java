/*
 * List whose touch dispatch can be pre-empted by a drag interceptor set through setDragEvent;
 * otherwise touches reach the usual RecyclerListView handling.
 */
package com.renvozo.meipaimv.community.mediadetail2.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.meipaimv.community.mediadetail2.util.drag.DragEvents;
import com.renvozo.support.widget.RecyclerListView;

public class DragRecyclerView extends RecyclerListView {
    private DragEvents.TouchInterceptor dragListener ;

    public DragRecyclerView(Context context) {
        super(context);
    }

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// A true result reports the event handled and skips super entirely, so the list and its
    	// children never see it; a null interceptor or a false result dispatches normally.
    	final boolean isDrag = (dragListener != null && dragListener.intercept(event)) ;
        return isDrag || super.dispatchTouchEvent(event);
    }

    public void setDragEvent(DragEvents.TouchInterceptor listener) {
        this.dragListener = listener;
    }
}
