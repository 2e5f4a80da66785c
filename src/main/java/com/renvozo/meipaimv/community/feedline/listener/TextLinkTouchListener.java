/*
 * Handles touches on a TextView. A tap on a ClickableSpan opens the link, a tap elsewhere clicks
 * the view stored under TagKeys.mediaDescKey or the TextView itself, and a held press becomes a
 * long click. onTouch records state on ACTION_DOWN and schedules a delayed message on a
 * main-looper LongPressHandler. ACTION_MOVE beyond the threshold cancels both the tap and the long
 * press, and ACTION_UP runs handleLinkClick only if neither was cancelled and the long press has
 * not fired. Every down, up and cancel event is also forwarded to the TextView's own
 * MovementMethod.
 */
package com.renvozo.meipaimv.community.feedline.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;

import java.lang.ref.WeakReference;

public final class TextLinkTouchListener implements View.OnTouchListener {
    /**
     * System tap timeout in milliseconds, added to the fixed 800 ms long-press delay in onTouch.
     */
    private static final int TAP_TIMEOUT = android.view.ViewConfiguration.getTapTimeout();
    //按下后，手指移动的临界值（超过这个值，则认为手指已移开，不再是点击事件）
    private int touchSlop = 0;
    //按下时，记录的屏幕坐标
    private float downScreenX = 0, downScreenY = 0;

    /**
     * Set by LongPressHandler when its message fires; while set, ACTION_UP does not also treat the
     * gesture as a tap.
     */
    private boolean longPressTriggered = false;
    /**
     * Reused buffer for getLocationOnScreen on ACTION_DOWN, so no array is allocated per touch.
     */
    private final int[] location = new int[2];
    /**
     * Weak, so a pending long-press message does not hold the view; cleared on UP, CANCEL and
     * reset, after which the handler finds no target.
     */
    private WeakReference<TextView> targetView;
    /**
     * Per-instance handler; each message carries this listener in msg.obj because the handler
     * class is static.
     */
    private final LongPressHandler handler = new LongPressHandler();

    /**
     * Finger position at ACTION_DOWN in raw screen coordinates, compared against ACTION_MOVE to
     * detect a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Returned from every onTouch call; when true the view's own onTouchEvent does not run, so
     * this listener owns the whole gesture.
     */
    private boolean consumeEvent = true;
    /**
     * False once the finger has moved past the drag threshold; ACTION_UP then skips the click.
     */
    private boolean clickPending = true;

    public TextLinkTouchListener() {
        // A quarter of the platform touch slop. For example, a scaled slop of 24 px gives 6 px
        // here, which becomes 12 px for the move check in onTouch and stays 6 px for the
        // view-moved check in the long-press handler.
        touchSlop = ViewConfiguration.get(BaseApplication.getApplication()).getScaledTouchSlop() >> 2;
        consumeEvent = true;
    }

    /**
     * Ends a gesture by dropping the view reference, restoring both flags and cancelling any
     * pending long press.
     */
    private void reset() {
        if (targetView != null) {
            targetView.clear();
        }
        longPressTriggered = false;
        clickPending = true;
        handler.removeMessages(LongPressHandler.WHAT_LONG_PRESS);
    }

    /**
     * Forwards the event to the TextView's MovementMethod; the cast assumes the view's text is a
     * Spannable whenever a movement method is set.
     */
    private void dispatchTextViewTouch(View v, MotionEvent event) {
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            MovementMethod movement = textView.getMovementMethod();
            if (movement != null) {
                movement.onTouchEvent(textView, (Spannable) textView.getText(), event);
            }
        }
    }

    private boolean handleLinkClick(TextView widget, MotionEvent event) {
        boolean handled = false;
        final CharSequence text = widget.getText();
        if (!TextUtils.isEmpty(text)) {
            // Wraps the text as a Spannable so that getSpans can be called whether or not the text
            // already is one.
            Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                // Converts view-local touch coordinates into layout coordinates by removing the
                // padding and adding the scroll offset. For example, a touch at x=50 with 10 px of
                // left padding and no scroll maps to x=40.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    ClickableSpan[] link = null;
                    // A touch past the end of the line's text finds no span, so tapping blank
                    // space to the right of a short line counts as a non-link tap.
                    if (x <= layout.getLineRight(line)) {
                        int off = layout.getOffsetForHorizontal(line, x);
                        link = buffer.getSpans(off, off, ClickableSpan.class);
                    }
                    // Only the first span at the offset is clicked, and only on ACTION_UP; on
                    // ACTION_DOWN the method just reports whether a link is under the finger.
                    handled = (link != null && link.length != 0);
                    if (handled) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                    } else if (widget.getTag(TagKeys.mediaDescKey) instanceof View){
                        View.class.cast(widget.getTag(TagKeys.mediaDescKey)).performClick();
                    } else if(widget.isClickable()){
                        widget.performClick();
                    }

                }
            }
        }
        return handled;
    }

    /**
     * 设置touch事件是否消费
     */
    public void setConsumeEvent(boolean consumeEvent) {
        this.consumeEvent = consumeEvent;
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        // The cast assumes this listener is attached only to TextViews.
        TextView view = ((TextView) (v));
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                clickPending = true;
                targetView = new WeakReference<TextView>(view);
                dispatchTextViewTouch(v, event);
                // Records the view's screen position, not the finger's; the long-press handler
                // compares against it later to detect that the view itself has moved.
                view.getLocationOnScreen(location);
                downScreenX = location[0];
                downScreenY = location[1];
                // The pressed state goes to the tagged view when one is present, otherwise to the
                // TextView.
                if (view.getTag(TagKeys.mediaDescKey) instanceof View){
                    View.class.cast(view.getTag(TagKeys.mediaDescKey)).setPressed(true);
                } else {
                    view.setPressed(true);
                }
                handler.removeMessages(LongPressHandler.WHAT_LONG_PRESS);
                Message message = handler.obtainMessage(LongPressHandler.WHAT_LONG_PRESS);
                message.obj = this;
                // Fires at down time plus tap timeout plus 800 ms; with a 100 ms tap timeout, that
                // is 900 ms after the finger went down.
                handler.sendMessageAtTime(message, event.getDownTime() + TAP_TIMEOUT + 800);
                downRawX = event.getRawX();
                downRawY = event.getRawY();
            }
            break;

            case MotionEvent.ACTION_UP: {
                if (targetView != null){
                    targetView.clear();
                }
                dispatchTextViewTouch(v, event);
                handler.removeMessages(LongPressHandler.WHAT_LONG_PRESS);

                // A tap counts only if the long press did not fire and the finger stayed within
                // the drag threshold.
                if (!longPressTriggered && clickPending){
                    handleLinkClick(view, event);
                }
                clickPending = true;
                longPressTriggered = false;
            }
            // ACTION_UP has no break and falls through to here, so both UP and CANCEL clear the
            // pressed state and reset; only CANCEL is forwarded here, because UP was already
            // forwarded above.
            case MotionEvent.ACTION_CANCEL:
                if (view.getTag(TagKeys.mediaDescKey) instanceof View){
                    View.class.cast(view.getTag(TagKeys.mediaDescKey)).setPressed(false);
                } else {
                    view.setPressed(false);
                }
                if (action == MotionEvent.ACTION_CANCEL) {
                    dispatchTextViewTouch(v, event);
                }
                reset();
                break;
            case MotionEvent.ACTION_MOVE: {
                // The drag threshold is twice touchSlop in raw coordinates; past it, the long
                // press is cancelled and the tap is dropped.
                if (Math.abs(event.getRawY() - downRawY) > touchSlop * 2
                        || Math.abs(event.getRawX() - downRawX) > touchSlop * 2) {
                    handler.removeMessages(LongPressHandler.WHAT_LONG_PRESS);
                    longPressTriggered = false;
                    clickPending = false;
                }
                break;
            }
        }
        return consumeEvent;
    }

    /**
     * Bound to the main looper, so the long click runs on the UI thread.
     */
    private static final class LongPressHandler extends Handler {
        private static final int WHAT_LONG_PRESS = 0x2;

        public LongPressHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextLinkTouchListener linkTouchListener = (TextLinkTouchListener) msg.obj;

            // With no listener, or no view reference recorded yet, there is no gesture to act on.
            if (linkTouchListener == null || linkTouchListener.targetView == null) {
                return;
            }

            switch (msg.what) {
                case WHAT_LONG_PRESS: {
                    TextView targetView = linkTouchListener.targetView.get();
                    // The flag is set before the view is checked, so even a collected view blocks
                    // the tap on ACTION_UP.
                    linkTouchListener.longPressTriggered = true;
                    linkTouchListener.handler.removeMessages(WHAT_LONG_PRESS);

                    if (targetView == null) {
                        return;
                    }
                    int[] location = new int[2];
                    targetView.getLocationOnScreen(location);
                    int screenX = location[0];
                    int screenY = location[1];
                    float disX = Math.abs(screenX - linkTouchListener.downScreenX);
                    float disY = Math.abs(screenY - linkTouchListener.downScreenY);

                    // The long click happens only if the view moved less than touchSlop on both
                    // axes since ACTION_DOWN; if the view has shifted on screen, no long click
                    // happens.
                    if (disX < linkTouchListener.touchSlop && disY < linkTouchListener.touchSlop) {
                        // Exceptions from the view's long-click handling are logged instead of
                        // propagating out of the main-thread handler.
                        try {
                            targetView.performLongClick();
                        } catch (Exception e) {
                            Debug.logThrowable(e);
                        }
                    }
                }
                break;
            }
        }
    }
}
