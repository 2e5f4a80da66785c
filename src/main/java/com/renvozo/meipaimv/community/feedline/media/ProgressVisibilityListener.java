package com.renvozo.meipaimv.community.feedline.media;

/**
 * Told when a video's progress bar shows or hides.
 */
public interface ProgressVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
