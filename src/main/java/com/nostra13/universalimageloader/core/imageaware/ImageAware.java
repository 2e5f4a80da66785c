package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The target an image is shown in, usually a wrapped ImageView.
 */
public interface ImageAware {

    /**
     * @return the wrapped view, or null once it has been collected
     */
    View getWrappedView();

    /**
     * @return true when the wrapped view is gone and the image can no longer be shown
     */
    boolean isCollected();

    boolean setImageDrawable(Drawable drawable);

    boolean setImageBitmap(Bitmap bitmap);
}
