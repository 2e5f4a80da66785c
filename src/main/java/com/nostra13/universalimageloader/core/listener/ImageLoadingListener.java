package com.nostra13.universalimageloader.core.listener;

import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.BaseBitmapDrawable;

public interface ImageLoadingListener {

    /**
     * @param loadedImage the image shown, or null when none could be made
     */
    void onLoadingComplete(String imageUri, View view, BaseBitmapDrawable loadedImage);
}
