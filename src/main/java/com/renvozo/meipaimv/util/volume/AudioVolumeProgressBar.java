/*
 * Draws a horizontal volume bar as two rounded rectangles in each draw pass: a full-size
 * background, then a progress-colored part whose width is progress/max of the view width.
 * Progress, max, corner radius and both colors come from XML attributes, with defaults of 50, 100,
 * 0, black and red. setProgress redraws at once, while setMax waits for the next redraw.
 */
package com.renvozo.meipaimv.util.volume;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.meipaimv.framework.R;

/***
 * 自定义的音量进度条
 */
public class AudioVolumeProgressBar extends View {

    /**
     * One paint and one rect are reused for both rectangles in onDraw, so drawing allocates
     * nothing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF rect = new RectF();

    // 当前进度值
    private int progress = 50;
    // 进度最大值
    private int max = 100;

    private int cornerRadius = 0;
    private int backgroundColor = Color.BLACK;
    private int progressColor = Color.RED;

    public AudioVolumeProgressBar(Context context) {
        this(context, null);
    }

    public AudioVolumeProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioVolumeProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Every attribute must be read before recycle is called, since the TypedArray is handed
        // back after that.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AudioVolumeProgressBar);
        progress = a.getInt(R.styleable.AudioVolumeProgressBar_progress_value, 50);
        cornerRadius = a.getDimensionPixelSize(R.styleable.AudioVolumeProgressBar_corner_radius, 0);
        max = a.getInt(R.styleable.AudioVolumeProgressBar_max_value, 100);
        backgroundColor = a.getColor(R.styleable.AudioVolumeProgressBar_background_color, Color.BLACK);
        progressColor = a.getColor(R.styleable.AudioVolumeProgressBar_progress_color, Color.RED);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制背景
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        rect.set(0, 0, width, height);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // 绘制进度
        int calculateWitdh = progress == 0 ? 0 : (int) ((progress * 1.0f / max) * width);
        rect.set(0, 0, calculateWitdh, height);
        paint.setColor(progressColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    /**
     * This does not invalidate, so a new max only shows once something else triggers a redraw,
     * such as setProgress.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * The value is not clamped here. AudioVolumeWindow.updateVolume clamps it to 0..max before
     * calling.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
