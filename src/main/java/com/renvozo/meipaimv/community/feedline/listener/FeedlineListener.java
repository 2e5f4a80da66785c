package com.renvozo.meipaimv.community.feedline.listener;

/**
 * Something of a feed line that holds playback and lets it go when another item starts.
 */
public interface FeedlineListener {
    void release();
}
