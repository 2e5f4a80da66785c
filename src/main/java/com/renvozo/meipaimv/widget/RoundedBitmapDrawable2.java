/*
 * Paints a bitmap clipped to either a rounded rectangle or a shape with rounded top corners and
 * square bottom corners, scaled to cover the drawable's area. The constructor wraps the bitmap in
 * a BitmapShader on an anti-aliased, filtered paint. onBoundsChange works out the drawing
 * rectangle and a center-crop scale and offset, and stores them in the shader's local matrix. draw
 * then fills the chosen shape with that paint, so the bitmap shows only inside it. Bounds must be
 * set before anything visible is drawn.
 */
package com.renvozo.meipaimv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class RoundedBitmapDrawable2 extends Drawable {
    protected final BitmapShader shader;
    protected final Paint paint;
    protected final RectF drawBounds = new RectF();
    protected final RectF bitmapRect;
    protected final float cornerRadius;
    protected final int padding;
    private final Matrix matrix = new Matrix();
    private float scale = 1.0f;
    private float offsetX;
    private float offsetY;
    private int bitmapWidth;
    private int bitmapHeight;
    private int borderWidth = 0;
    /**
     * When true, draw builds a path whose top corners are rounded and whose bottom corners are
     * square; when false, all four corners are rounded by drawRoundRect.
     */
    private boolean circle;

    public RoundedBitmapDrawable2(Bitmap bitmap, int cornerRadius, int padding, boolean circle) {
        this.cornerRadius = cornerRadius;
        this.padding = padding;
        this.circle = circle;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // CLAMP repeats the bitmap's edge pixels wherever the scaled bitmap does not reach the
        // shape.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapRect = new RectF(padding, padding, bitmap.getWidth() - padding, bitmap.getHeight() - padding);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        //开启之后能提高图像的质量
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    public RoundedBitmapDrawable2(Bitmap bitmap, int cornerRadius, boolean circle) {
        this(bitmap, cornerRadius, 0, circle);
    }

    /**
     * Clamps both radii to the range from 0 to half the matching side. For example, a 100x60 rect
     * with radius 40 gives radiusX 40 and radiusY 30, leaving straight runs of 20 across and 0
     * down.
     */
    private static Path buildRoundedPath(RectF r, float rx, float ry, boolean useCircularCorner) {

        Path path = new Path();
        float radiusX = rx;
        if (radiusX < 0) {
            radiusX = 0;
        }
        float radiusY = ry;
        if (radiusY < 0) {
            radiusY = 0;
        }
        float width = r.right - r.left;
        float height = r.bottom - r.top;

        if (radiusX > width / 2) {
            radiusX = width / 2;
        }
        if (radiusY > height / 2) {
            radiusY = height / 2;
        }

        float widthMinusCorners = width - 2 * radiusX;
        float heightMinusCorners = height - 2 * radiusY;

        // Starts on the right edge just below the top-right curve and runs counter-clockwise. Each
        // corner is a quadratic curve whose control point is the rectangle's true corner.
        path.moveTo(r.right, r.top + radiusY);
        path.rQuadTo(0, -radiusY, -radiusX, -radiusY);// top-right corner
        path.rLineTo(-widthMinusCorners, 0);
        path.rQuadTo(-radiusX, 0, -radiusX, radiusY); // top-left corner
        path.rLineTo(0, heightMinusCorners);

        // The bottom corners are square: the path runs straight down to the bottom-left corner,
        // across the full width, and back up by radiusY.
        if (useCircularCorner) {
            path.rLineTo(0, radiusY);
            path.rLineTo(width, 0);
            path.rLineTo(0, -radiusY);
        } else {
            path.rQuadTo(0, radiusY, radiusX, radiusY); // left-bottom corner
            path.rLineTo(widthMinusCorners, 0);
            path.rQuadTo(radiusX, 0, radiusX, -radiusY); // right-bottom corner
        }
        path.rLineTo(0, -heightMinusCorners);
        path.close();
        return path;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // drawBounds stays empty until onBoundsChange runs, so nothing is visible before bounds
        // are set.
        if (!circle) {
            canvas.drawRoundRect(drawBounds, cornerRadius, cornerRadius, paint);
        } else {
            Path path = buildRoundedPath(drawBounds, cornerRadius, cornerRadius, true);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The area outside the rounded shape stays transparent, so the result can never be opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The rectangle is built from 0 and the bounds' size, not from bounds.left and bounds.top.
        // It is shrunk by the padding and then by half the integer border width on each side.
        drawBounds.set(padding,
                padding, bounds.width() - padding, bounds.height() - padding);
        drawBounds.inset(borderWidth / 2, borderWidth / 2);
        matrix.reset();

        offsetX = 0;
        offsetY = 0;
        // Compares aspect ratios without dividing. For a wider bitmap it scales to the height and
        // centers horizontally; otherwise it scales to the width and centers vertically. Example:
        // a 200x100 bitmap in 100x100 bounds gives scale 1.0 and offsetX -50.
        if (bitmapWidth * drawBounds.height() > drawBounds.width() * bitmapHeight) {
            scale = drawBounds.height() / bitmapHeight;
            offsetX = (drawBounds.width() - (bitmapWidth * scale)) * 0.5f;
        } else {
            scale = drawBounds.width() / bitmapWidth;
            offsetY = (drawBounds.height() - (bitmapHeight * scale)) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // Adding 0.5 and casting rounds positive offsets to the nearest pixel. A cast truncates
        // toward zero, so an offset of -50 becomes -49.
        matrix.postTranslate((int) (offsetX + 0.5f) + borderWidth / 2, (int) (offsetY + 0.5f) + borderWidth / 2);
        shader.setLocalMatrix(matrix);
    }
}
