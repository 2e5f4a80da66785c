package com.renvozo.meipaimv.community.feedline.media.callback;

/**
 * Told when a player view restores its playback.
 */
public interface RestoreListener {
    void onRestore();
}
