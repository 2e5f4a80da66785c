/*
 * Runs on its own thread to hand the loading listener a placeholder drawable in place of a loaded
 * image. When the options ask for a complete-fail bitmap, run tries the empty-URI image, then the
 * fail image, then the loading image. It converts the first non-null one to a bitmap and wraps it
 * in a BaseBitmapDrawable. Otherwise the listener gets null.
 */
package com.nostra13.universalimageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.BaseBitmapDrawable;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Builds a fallback drawable from the display options (if enabled) and reports it to the loading listener.
 */
public class LoadLocalImageTask extends Thread {

    final Resources resources;
    final String uri;
    final View view;
    final ImageLoadingListener loadingListener;
    final DisplayImageOptions options;

    public LoadLocalImageTask(Resources resources, String uri, View view, DisplayImageOptions options, ImageLoadingListener loadingListener) {
        this.resources = resources;
        this.uri = uri;
        this.view = view;
        this.loadingListener = loadingListener;
        this.options = options;
    }

    /**
     * Reuses a BitmapDrawable's own bitmap when it has one; any other drawable is rendered onto a
     * new ARGB_8888 bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() != null)
            return ((BitmapDrawable)drawable).getBitmap();
        Bitmap bitmap;
        // Drawables without an intrinsic size report a non-positive width or height, so they get a
        // 1x1 bitmap and createBitmap never sees a zero or negative dimension.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas, or the drawable would draw at whatever bounds it had
        // before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns false once the thread has been interrupted; Thread.interrupted also clears the flag,
     * so a later call returns true unless another interrupt arrives.
     */
    private boolean fireProgressEvent(final int current, final int total) {
        boolean isFailed = false;
        isFailed = isTaskInterrupted();
        return !isFailed;
    }

    private boolean isTaskInterrupted() {
        return Thread.interrupted();
    }

    @Override
    public void run() {
        if (options.isCompleteFailBitmap()) {
            Drawable drawable = options.getImageForEmptyUri(resources);
            if (drawable == null) {
                drawable = options.getImageOnFail(resources);
            }
            if (drawable == null) {
                drawable = options.getImageOnLoading(resources);
            }

            // If all three option images are null, the listener still gets onLoadingComplete, with
            // a null drawable.
            BaseBitmapDrawable baseBitmapDrawable = drawable == null ? null : new BaseBitmapDrawable(resources, drawableToBitmap(drawable));
            loadingListener.onLoadingComplete(uri, view, baseBitmapDrawable);
        } else {
            loadingListener.onLoadingComplete(uri, view, null);
        }
    }

}
