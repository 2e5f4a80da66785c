/*
 * A Glide bitmap transformation that redraws each source bitmap into a pooled bitmap of the width
 * and height given to the constructor. transform scales the source to cover that size, centers it
 * through a BitmapShader's local matrix, and fills either a rounded rectangle or a shape with
 * rounded top corners and square bottom corners, inset by the margin. The canvas, paint, matrix
 * and bounds are created once and reused by every transform call. The per-call source, output,
 * scale and offsets are stored in instance fields, and the result is handed back as a
 * BitmapResource tied to the same pool.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedCornerTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private final Canvas canvas;
    protected final Paint paint;
    protected final RectF bounds;
    private final Matrix matrix;
    protected final float cornerRadius;
    protected final int margin;
    protected BitmapShader shader;
    private float scale = 1.0f;
    private float offsetX;
    private float offsetY;
    private int targetWidth;
    private int targetHeight;
    /**
     * When true, the shape has rounded top corners and square bottom corners rather than four
     * rounded ones.
     */
    private boolean circle;

    /**
     * These fields, with scale and the offsets, are overwritten at the start of every transform
     * call and describe only the most recent call.
     */
    private Bitmap sourceBitmap;
    private Bitmap outputBitmap;
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * 圆角化处理
     *
     * @param context
     * @param cornerRadius 圆角半径
     * @param margin       边缩进
     * @param width        最终输出的宽度
     * @param height       最终输出的高度
     */
    public RoundedCornerTransformation(Context context, int cornerRadius, int margin,
                                       int width, int height, boolean circle) {

        bitmapPool = Glide.get(context).getBitmapPool();
        this.cornerRadius = cornerRadius;
        this.targetWidth = width;
        this.targetHeight = height;
        this.margin = margin;
        this.circle = circle;

        canvas = new Canvas();

        bounds = new RectF();

        matrix = new Matrix();

        paint = new Paint();
        paint.setAntiAlias(true);
        //开启之后能提高图像的质量
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    public RoundedCornerTransformation(Context context, int cornerRadius, int width, int height, boolean circle) {
        this(context, cornerRadius, 0, width, height, circle);
    }

    /**
     * Builds the same shape as RoundedBitmapDrawable2's path helper. Both radii are clamped to
     * between 0 and half the side, so a 100x100 rect with radius 80 gets 50 on both axes and
     * curves meet with no straight run.
     */
    private Path buildRoundedPath(RectF r, float rx, float ry, boolean useCircularCorner) {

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

        path.moveTo(r.right, r.top + radiusY);
        path.rQuadTo(0, -radiusY, -radiusX, -radiusY);// top-right corner
        path.rLineTo(-widthMinusCorners, 0);
        path.rQuadTo(-radiusX, 0, -radiusX, radiusY); // top-left corner
        path.rLineTo(0, heightMinusCorners);

        // The bottom corners are square: the path goes straight down, across the full width and
        // back up, instead of curving.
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

    /**
     * 返回源Bitmap的圆角处理后的Bitmap
     */
    @Override
    public Resource<Bitmap> transform(Context mContext, Resource<Bitmap> resource, int outWidth, int outHeight) {
        // The output size always comes from the constructor's width and height; the outWidth and
        // outHeight passed by Glide are not read.
        sourceBitmap = resource.get();
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();

        // ARGB_8888 keeps an alpha channel, so the pixels outside the rounded shape can stay
        // transparent.
        outputBitmap = bitmapPool.get(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        //将shader置空
        paint.setShader(null);
        paint.setShader(shader);

        // Only the clipping shape is inset by the margin. The image below is scaled and centered
        // against the full target size.
        bounds.set(margin, margin, targetWidth - margin, targetHeight - margin);

        matrix.reset();

        if (bitmapWidth > targetWidth) {
            if (bitmapHeight > targetHeight) {
                this.scale = Math.max(targetHeight
                        / (float) bitmapHeight, targetWidth / (float) bitmapWidth);
            } else {
                this.scale = (float) targetWidth / bitmapWidth;
            }
        } else {
            if (bitmapHeight > targetHeight) {
                this.scale = (float) targetHeight / bitmapHeight;
            } else {
                this.scale = Math.min(targetHeight
                        / (float) bitmapHeight, targetWidth / (float) bitmapWidth);
            }
        }

        // This block sets scale on every path, so it decides the result. If the bitmap is larger
        // both ways, it covers: 400x200 into 100x100 gives 0.5, so the sides are cropped.
        // If it is smaller both ways, it covers. If it is larger one
        // way only, it is scaled by the other axis's ratio: 200x50 into 100x100 gives 2.0, so the
        // sides are cropped.
        if (bitmapWidth > targetWidth) {
            if (bitmapHeight > targetHeight) {
                this.scale = Math.max(targetHeight
                        / (float) bitmapHeight, targetWidth / (float) bitmapWidth);
            } else {
                this.scale = (float) targetHeight / bitmapHeight;
            }
        } else {
            if (bitmapHeight > targetHeight) {
                this.scale = (float) targetWidth / bitmapWidth;
            } else {
                this.scale = Math.max(targetHeight
                        / (float) bitmapHeight, targetWidth / (float) bitmapWidth);
            }
        }

        // Centers the scaled bitmap in the full target. Example: 400x200 into 100x100 at scale 0.5
        // becomes 200x100, so offsetX is -50 and offsetY is 0, and 50 pixels are cut from each
        // side.
        offsetX = (targetWidth - (bitmapWidth * scale)) * 0.5f;
        offsetY = (targetHeight - (bitmapHeight * scale)) * 0.5f;

        matrix.setScale(scale, scale);
        // The offsets are rounded to whole pixels. A cast truncates toward zero, so -50 becomes
        // -49.
        matrix.postTranslate((int) (offsetX + 0.5f), (int) (offsetY + 0.5f));

        shader.setLocalMatrix(matrix);

        // The shared canvas is pointed at this call's output before anything is drawn into it.
        canvas.setBitmap(outputBitmap);

        if (!circle) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        } else {
            Path path = buildRoundedPath(bounds, cornerRadius, cornerRadius, true);
            canvas.drawPath(path, paint);
        }
        // Wrapping the output with the pool lets Glide return the bitmap to the pool when the
        // resource is released.
        return BitmapResource.obtain(outputBitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
