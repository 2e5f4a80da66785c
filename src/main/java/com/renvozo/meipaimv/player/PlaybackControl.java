/*
 * Declares pausing plus queries for whether playback is active or ready.
 */
package com.renvozo.meipaimv.player;

public interface PlaybackControl {
    void pause();

    boolean isActive();

    boolean isPlaybackReady();
}
