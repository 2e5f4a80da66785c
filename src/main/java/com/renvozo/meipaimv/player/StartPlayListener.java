package com.renvozo.meipaimv.player;

/**
 * Told when a player actually begins to show the video.
 */
public interface StartPlayListener {

    /**
     * @param fromCache whether the video is played through the local cache
     */
    void onStartPlay(boolean fromCache);
}
