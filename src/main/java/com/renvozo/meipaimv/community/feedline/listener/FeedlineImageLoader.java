package com.renvozo.meipaimv.community.feedline.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

/**
 * The image view is required; the path may be null.
 */
public interface FeedlineImageLoader {
    void loadImage(@NonNull ImageView imageView, @Nullable String path);
}
