/*
 * One method puts a loaded drawable into its target and is told where it came from.
 */
package com.nostra13.universalimageloader.core.display;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.BaseBitmapDrawable;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded image in its target.
 */
public interface BitmapDisplayer {

    void display(BaseBitmapDrawable drawable, ImageAware imageAware, LoadedFrom loadedFrom);
}
