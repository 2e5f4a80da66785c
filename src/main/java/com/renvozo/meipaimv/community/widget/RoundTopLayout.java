/*
 * A LinearLayout that, when cropping is on, clips its children's drawing to a path with rounded
 * top corners. The path's top edge starts cropTopMargin below the view's top, and its bottom is
 * square. The path is rebuilt on a size change and when the margin or radius changes. dispatchDraw
 * saves the canvas, clips, draws the children and restores. If clipPath throws, the view switches
 * to a software layer and keeps using it.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvozo.meipaimv.community.R;

/**
 * 上半部分圆角的Layout
 */
public class RoundTopLayout extends LinearLayout{
    //圆角半径
    private int radius;

    /**
     * Vertical offset of the rounded top edge; anything drawn above it is clipped away.
     */
    private int cropTopMargin;

    private RectF roundRect = new RectF();
    private Path clipPath = new Path();
    /**
     * Turns false after the first failure and stays false, so later draws go straight to the
     * software-layer path.
     */
    private boolean clipSupported = true;

    private boolean cropEnabled;



    public RoundTopLayout(Context context) {
        this(context, null);
    }

    public RoundTopLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The default radius of 24 is raw pixels, since getDimensionPixelSize returns the default
        // as given.
        TypedArray ta  = context.obtainStyledAttributes(attrs, R.styleable.RoundTopLayout);

        //圆角是否可用
        cropEnabled = ta.getBoolean(R.styleable.RoundTopLayout_rtl_enable_crop, false);
        // 读取半径
        radius = ta.getDimensionPixelSize(R.styleable.RoundTopLayout_rtl_radius, 24);
        // 读取上边距
        cropTopMargin = ta.getDimensionPixelSize(R.styleable.RoundTopLayout_rtl_top_margin, 0);

        ta.recycle();
    }


    private void updatePath(int vw, int vh){
        // With radius 24, margin 0 and width 300, the left arc box is (0,0,48,48), swept from 180°
        // to 270°. Shifting it by 252 gives (252,0,300,48), swept from 270° to 360°, which ends at
        // (300,24). The path then runs down to (300,h), across to (0,h) and closes.
        float rd = radius * 2;
        // Clears the old path, since each call rebuilds it from scratch.
        clipPath.rewind();
        //左上角
        roundRect.set(0, cropTopMargin, rd, cropTopMargin+rd);
        clipPath.arcTo(roundRect, 180, 90);
        roundRect.offset(vw-rd, 0);
        clipPath.arcTo(roundRect, 270, 90);
        //右下角、左下角
        clipPath.lineTo(vw, vh);
        clipPath.lineTo(0, vh);
        clipPath.close();
    }


    private void clipCanvas(Canvas canvas){
        if(!clipSupported){
            clipCanvasWithLayer(canvas);
            return;
        }
        try {
            canvas.clipPath(clipPath);
        } catch (Exception e){
            //不支持clipPath时改用软件层
            clipSupported = false;
            clipCanvasWithLayer(canvas);
        }
    }

    private void clipCanvasWithLayer(Canvas canvas){
        // Sets the software layer only once, since later calls see it already set.
        if(getLayerType()!=LAYER_TYPE_SOFTWARE){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        try {
            canvas.clipPath(clipPath);
        } catch (Exception e){
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(cropEnabled){
            // save and restore confine the clip to the children's drawing, so drawing after this
            // is not clipped.
            canvas.save();
            clipCanvas(canvas);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        // Always reports nested scrolling as on, whatever setNestedScrollingEnabled was given.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(w, h);
    }

    /**
     * 设置裁剪距离顶部的margin
     * @param cropTopMargin
     */
    public void setCropTopMargin(@Px int cropTopMargin) {
        this.cropTopMargin = cropTopMargin;
        // Uses the current size; before the first layout this is 0 × 0, and onSizeChanged rebuilds
        // the path later.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    /**
     * 是否使用圆角
     * @param enableCrop
     */
    public void setEnableCrop(boolean enableCrop){
        // Invalidates only on a real change, to avoid redrawing for nothing.
        if(this.cropEnabled!=enableCrop){
            this.cropEnabled = enableCrop;
            invalidate();
        }
    }

    /**
     * 调用者也可以自定义半径
     *
     * @param r 半径
     */
    public void setRadius(@Px int r) {
        this.radius = r;
        updatePath(getWidth(), getHeight());
        invalidate();
    }
}
