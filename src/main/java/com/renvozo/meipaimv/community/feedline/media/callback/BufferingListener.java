package com.renvozo.meipaimv.community.feedline.media.callback;

/**
 * A view that shows that a video is buffering.
 */
public interface BufferingListener {
    void startBuffering();

    void stopBuffering();
}
