/*
 * An ImageView that always uses a MATRIX scale type. It scales its drawable uniformly so the
 * drawable's width fills the view's width minus horizontal padding, with no translation, so any
 * extra height is cut off at the bottom. The matrix is recomputed after each measure pass. For
 * example, a 540x960 drawable in a 1080-wide view with no padding is scaled by 2.0 to 1080x1920,
 * and the top part shows.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {
    private Matrix scaleMatrix = new Matrix();
    private int lastDrawableWidth;
    private int lastDrawableHeight;
    /**
     * Stores the measured width before padding is removed, so a padding change with the same
     * measured width does not trigger a new scale.
     */
    private int lastViewWidth;

    public TopCropImageView(Context context) {
        this(context, null);
    }

    public TopCropImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopCropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateScaleMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int vWidth = getMeasuredWidth();

        int dWidth = drawable.getIntrinsicWidth();
        int dHeight = drawable.getIntrinsicHeight();

        if (dWidth == 0 || dHeight == 0) {
            return;
        }

        // Recomputes only when the drawable's intrinsic size or the view width changes, so a new
        // drawable of the same size keeps the old scale.
        if (lastDrawableHeight == dHeight && lastDrawableWidth == dWidth && lastViewWidth == vWidth) {
            return;
        }

        lastDrawableWidth = dWidth;
        lastDrawableHeight = dHeight;
        lastViewWidth = vWidth;

        float scale;

        // Padding is removed so that the drawable's width matches the content area rather than the
        // whole view.
        vWidth = vWidth - getPaddingLeft() - getPaddingRight();

        scale = vWidth * 1.0f / dWidth;

        scaleMatrix.setScale(scale, scale);
        setImageMatrix(scaleMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateScaleMatrix();
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(scaleMatrix);
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }
    }
}
