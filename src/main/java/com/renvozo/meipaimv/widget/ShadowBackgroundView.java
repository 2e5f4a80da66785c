/*
 * TextView that paints a blurred rounded-rectangle shadow after its own content. Shadow color,
 * blur size and corner radius come from XML attributes, defaulting to a color resource, 10 px and
 * 5 px.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvozo.meipaimv.framework.R;

/**
 * 绘制圆角阴影背景的TextView
 *
 */

public class ShadowBackgroundView extends TextView {
    private int shadowColor;
    private int shadowSize;
    private int shadowRadius;
    private Paint shadowPaint;

    public ShadowBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowBackgroundView);
        shadowColor = typedArray.getColor(R.styleable.ShadowBackgroundView_bg_shadow_color, getResources().getColor(R.color.color80333333));
        shadowSize = typedArray.getDimensionPixelOffset(R.styleable.ShadowBackgroundView_bg_shadow_size, 10);
        shadowRadius = typedArray.getDimensionPixelOffset(R.styleable.ShadowBackgroundView_bg_shadow_rect_radius, 5);

        shadowPaint = new Paint();
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 阴影
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        // An OUTER blur paints only the blur outside the shape and leaves its inside empty, so the
        // text drawn by super stays visible.
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.OUTER));
        // The rect is inset by shadowSize on each side so the outward blur stays inside the view;
        // a 200x80 view with size 10 gives 10, 10, 190, 70.
        RectF shadowRect = new RectF(shadowSize, shadowSize, getWidth() - shadowSize, getHeight() - shadowSize);
        canvas.drawRoundRect(shadowRect, shadowRadius, shadowRadius, shadowPaint);
    }
}
