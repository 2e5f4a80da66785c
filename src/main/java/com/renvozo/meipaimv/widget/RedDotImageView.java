/*
 * Image view that can draw a badge bitmap in its top-right corner, above the image. The hasRedDot
 * XML attribute sets the starting state and setHasRodDot changes it at runtime and redraws. The
 * badge bitmap is decoded once in the constructor and reused for every draw.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.renvozo.meipaimv.framework.R;

public class RedDotImageView extends AppCompatImageView {
    private boolean hasRedDot = false;
    private Paint redDotPaint;
    private Bitmap redDotBitmap;

    public RedDotImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedDotImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initResources();
    }

    private void initResources() {
        redDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redDotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_list_tip);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedDotImageView);
        hasRedDot = typedArray.getBoolean(R.styleable.RedDotImageView_hasRedDot, false);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the badge sits above the image; skipped until layout has given the
        // view a size.
        if (hasRedDot && getWidth() > 0 && getHeight() > 0) {
            // Right-aligned at the top edge: x = view width - badge width, so a 120 px view with a
            // 24 px badge puts it at x = 96.
            canvas.drawBitmap(redDotBitmap, getWidth() - redDotBitmap.getWidth(), 0, redDotPaint);
        }
    }

    public void setHasRodDot(boolean hasRodDot) {
        this.hasRedDot = hasRodDot;
        invalidate();
    }
}
