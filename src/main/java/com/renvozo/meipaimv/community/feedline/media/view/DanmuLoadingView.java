/*
 * TextView that paints its loading string itself at a fixed width, with a translucent outline pass
 * under a white fill pass. The constructor sizes everything once: it fixes a 15dp text size,
 * derives the baseline from font metrics and measures the string plus three dots to get the width
 * that onMeasure forces. Detaching from the window hides the view and clears both flags.
 */
package com.renvozo.meipaimv.community.feedline.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.community.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 弹幕加载View
 */
public final class DanmuLoadingView extends TextView {
    static final String TAG = DanmuLoadingView.class.getSimpleName();
    private String text = null;
    private volatile String displayText = null;
    private float textBaseline = 0;
    private int textWidth = 0;
    private volatile AtomicBoolean loadingFlag = new AtomicBoolean(false);
    private volatile AtomicBoolean pendingShow = new AtomicBoolean(false);
    /**
     * Dot frames for the loading text; the constructor measures DOTS[2] to size the view.
     */
    private static final String[] DOTS = new String[]{".", "..", "...", " ..", "  .", ""};
    private boolean showSmallWindow = false;
    private Paint textPaint = null;
    private Paint strokePaint = null;

    public DanmuLoadingView(Context context) {
        this(context, null);
    }

    public DanmuLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();

        text = context.getApplicationContext().getResources().getString(R.string.danmu_loading);
        setTextColor(Color.WHITE);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // The stroke paint is a separate Paint, so it must be given the size that setTextSize
        // applied to the TextView's own paint.
        if (strokePaint != null) {
            strokePaint.setTextSize(getTextSize());
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Distance from the top of the line to the baseline; with top -40, bottom 10, leading 0
        // and descent 9 this gives 10 + 40 - 0 - 9 = 41.
        textBaseline = metrics.bottom - metrics.top - metrics.leading - metrics.descent;
        Rect rect = new Rect();
        String full = text + DOTS[2];
        if (strokePaint != null) {
            strokePaint.getTextBounds(full, 0, full.length(), rect);
        } else {
            textPaint.getTextBounds(full, 0, full.length(), rect);
        }
        textWidth = (rect.right - rect.left) + DisplayUtils.dip2px(context, 2);
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setFilterBitmap(true);
        // Black at alpha 102 of 255, about 40% opaque, drawn as a 1dp outline.
        strokePaint.setColor(Color.argb(102, 0, 0, 0));
        strokePaint.setStrokeWidth(DisplayUtils.dip2px(BaseApplication.getApplication(), 1f));
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = getPaint();
        textPaint.setColor(Color.WHITE);
    }

    private void hideLoading() {
        loadingFlag.set(false);
        // setVisibility must run on the main thread; from any other thread the change is posted to
        // the view's queue.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            setVisibility(GONE);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            });
        }

        pendingShow.set(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        hideLoading();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayText != null && textPaint != null) {
            if (strokePaint != null) {
                // The outline is drawn first so the fill pass sits on top of it.
                canvas.drawText(displayText, 0, textBaseline, strokePaint);
            }
            canvas.drawText(displayText, 0, textBaseline, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the constructor's textWidth in exact mode, whatever the parent offers;
        // height follows the normal rules.
        super.onMeasure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setIsShowSmallWindow(boolean showSmallWindow){
        this.showSmallWindow = showSmallWindow;
    }
}
