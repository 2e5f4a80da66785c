/*
 * Keeps this frame at a fixed height when the window's visible area becomes more than a quarter
 * shorter, instead of letting it shrink to the incoming height spec. The first measure with a
 * non-empty visible frame records the spec sizes as a baseline. The height then comes from that
 * baseline: its shorter side when the display size captured at construction is wider than tall,
 * and its longer side otherwise. While the visible area stays close to that height, each pass
 * remembers its width spec so later shrunken passes can reuse it.
 */
package com.renvozo.meipaimv.framework.commom.mediaplayer.layout;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FixMeasureFrameLayout extends FrameLayout {

    private int savedWidthSpec;
    private final Rect visibleFrame = new Rect();
    private Point screenSize;
    private int baseWidth = 0;
    private int baseHeight = 0;

    public FixMeasureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenSize = getScreenSize(context);
    }

    private Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);
        return point;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 横屏的时候宽高替换
        getWindowVisibleDisplayFrame(visibleFrame);
        int heightDiff = 0;
        if (visibleFrame.width() <= 0 || visibleFrame.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (baseWidth == 0 && baseHeight == 0) {
            baseWidth = MeasureSpec.getSize(widthMeasureSpec);
            baseHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        int measureHeight;
        if (screenSize.x > screenSize.y) {//横屏状态
            measureHeight = baseWidth > baseHeight ? baseHeight : baseWidth;
        } else {//竖屏
            measureHeight = baseWidth < baseHeight ? baseHeight : baseWidth;
        }
        heightDiff = measureHeight - (visibleFrame.bottom - visibleFrame.top);
        // Example: baseline 1080x1920 in portrait gives measureHeight 1920. A visible frame 1100
        // tall gives heightDiff 820, which is more than 480, so the height stays exactly 1920.
        if (heightDiff > (measureHeight / 4)) {
            super.onMeasure(savedWidthSpec, MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
        } else {
            savedWidthSpec = widthMeasureSpec;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
