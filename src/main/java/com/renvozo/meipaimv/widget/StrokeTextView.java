/*
 * TextView that draws an outline around its text. onDraw first draws the text with a stroke-style
 * copy of the view's own paint, then lets the base class draw the normal fill over it. Stroke
 * width and color come from XML attributes, defaulting to 0 and white.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvozo.meipaimv.framework.R;

/**
 *  自定义描边的TextView
 */
public class StrokeTextView extends TextView {

    private int strokeWidth;
    private int strokeColor;

    private TextPaint strokePaint;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        strokeWidth = array.getDimensionPixelSize(R.styleable.StrokeTextView_stoke_size, 0);
        strokeColor = array.getColor(R.styleable.StrokeTextView_stoke_color, Color.WHITE);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Created once and reused; its settings are copied again on every draw because the text
        // size or typeface may have changed.
        if (strokePaint == null) {
            strokePaint = new TextPaint();
        }

        TextPaint textPaint = this.getPaint();
        strokePaint.setTextSize(textPaint.getTextSize());
        strokePaint.setTypeface(textPaint.getTypeface());
        // Copying size, typeface, flags and alpha makes the outline glyphs match the fill glyphs.
        strokePaint.setFlags(textPaint.getFlags());
        strokePaint.setAlpha(textPaint.getAlpha());

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        //get text
        String text = getText().toString();

        //描边的x坐标
        float firstX = (getWidth() - strokePaint.measureText(text)) / 2;

        //描边的y坐标
        float secondY = getBaseline();
        // The whole text is outlined as one line, centred by x = (width - text width) / 2, so a
        // 300 px view with 180 px of text gives 60, on the first line's baseline. Drawing before
        // super.onDraw lets the fill cover the inner half of the stroke.
        canvas.drawText(text, firstX, secondY, strokePaint);
        super.onDraw(canvas);
    }
}
