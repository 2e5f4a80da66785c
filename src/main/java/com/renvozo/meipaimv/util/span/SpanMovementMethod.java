/*
 * Routes touches on a TextView to the SpanTouchListener span under the finger, giving press,
 * release and cancel feedback. Only down, up and cancel are examined. Each converts the touch
 * point to layout coordinates, maps it to a line and a character offset, then picks the first
 * matching span and cancels every other. Anything not handled here falls through to
 * BaseMovementMethod.
 */
package com.renvozo.meipaimv.util.span;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanMovementMethod extends BaseMovementMethod {

    private static SpanMovementMethod instance;

    /**
     * Created on the first call and then shared by every TextView that uses it.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        // Without a layout there is no way to map the touch to text.
        if (textView == null || textView.getLayout() == null) {
            return super.onTouchEvent(textView, spannable, motionEvent);
        }
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL) {

            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();

            // Touch coordinates are relative to the view; removing the padding and adding the
            // scroll offset puts them in layout space.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line;
            int topY = layout.getLineTop(0);
            int pointY = y;
            int bottomY = layout.getLineTop(layout.getLineCount());
            // Points above the first line or below the last are treated as missing all text.
            if (pointY < topY || pointY > bottomY) {
                line = -1;
            } else {
                line = layout.getLineForVertical(pointY);
            }
            int off = -1;

            if (line >= 0) {

                int ptX = x;
                float maxLineLeft = layout.getLineLeft(line);
                float maxLineRight = layout.getLineRight(line);
                // Rejecting points outside the line's drawn extent keeps a tap in the blank space
                // after a short line from hitting its last character.
                if (ptX < maxLineLeft || ptX > maxLineRight) {
                    off = -1;
                } else {
                    off = layout.getOffsetForHorizontal(line, x);
                }

                if (off >= 0) {

                    SpanTouchListener[] styleSpans = spannable.getSpans(off, off, SpanTouchListener.class);

                    if (styleSpans.length != 0) {
                        SpanTouchListener[] allSpans = spannable.getSpans(0, spannable.length(), SpanTouchListener.class);
                        for (SpanTouchListener span : allSpans) {
                            // Only one span stays pressed, because every other span is cancelled
                            // before the hit span gets the event.
                            if (span != styleSpans[0]) span.onCancel(textView);
                        }

                        if (action == MotionEvent.ACTION_DOWN) {
                            // The span's return value becomes the result of the touch event.
                            return styleSpans[0].onPress(textView);
                        } else if (action == MotionEvent.ACTION_UP) {
                            return styleSpans[0].onRelease(textView);
                        } else {
                            styleSpans[0].onCancel(textView);
                            return super.onTouchEvent(textView, spannable, motionEvent);
                        }
                    }
                }
            }
            // Reached when the touch misses every span, so any span still pressed is reset.
            SpanTouchListener[] allSpans = spannable.getSpans(0, spannable.length(), SpanTouchListener.class);
            for (SpanTouchListener span : allSpans) {
                span.onCancel(textView);
            }
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }
}
