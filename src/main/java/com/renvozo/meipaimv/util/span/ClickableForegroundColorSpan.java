/*
 * Colors a text range and turns a quick press and release on it into a click. SpanMovementMethod
 * calls onPress, onRelease and onCancel. Each swaps the color field between pressedColor and
 * normalColor and invalidates the TextView, so updateDrawState paints with the new color.
 */
package com.renvozo.meipaimv.util.span;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;

public class ClickableForegroundColorSpan extends ForegroundColorSpan implements SpanTouchListener {

    private static String TAG = ClickableForegroundColorSpan.class.getName();
    private int color;
    private int normalColor;
    private int pressedColor;

    protected ClickableForegroundColorSpan() {
        // The color passed to the parent is not used for drawing, since updateDrawState sets the
        // paint from the color field.
        super(0);
    }

    /**
     * 按下
     *
     * @param v
     */
    private void applyPressedColor(TextView v) {
        color = pressedColor;
        v.invalidate();
    }

    /**
     * 抬起
     *
     * @param v
     */
    private void applyNormalColor(TextView v) {
        color = normalColor;
        v.invalidate();
    }

    private long pressTime;

    private View.OnClickListener clickListener;

    @Override
    public boolean onPress(TextView tv) {
        applyPressedColor(tv);
        pressTime = System.currentTimeMillis();
        // Returning true makes SpanMovementMethod report the down event as handled.
        return true;
    }

    @Override
    public boolean onRelease(TextView tv) {
        applyNormalColor(tv);
        long costTime = System.currentTimeMillis() - pressTime;
        pressTime = 0;
        // A click needs a release 1 to 299 ms after the press: 150 ms clicks, 300 ms does not.
        // Once pressTime has been reset to 0 by a cancel or an earlier release, the difference is
        // the whole clock value, and no click fires.
        if (costTime < 300 && costTime > 0) {
            if (clickListener != null) {
                clickListener.onClick(tv);
            } else {
                Debug.log(TAG, "mOnclickListener is null");
            }
        }
        return false;
    }

    @Override
    public void onCancel(TextView tv) {
        pressTime = 0;
        applyNormalColor(tv);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
    }
}
