package com.renvozo.meipaimv.player;

import com.renvozo.mtplayer.MTMediaPlayer2;

/**
 * What a VideoPlayer reports to the view it plays into (set with setPlaybackCallback).
 */
public interface MediaPlayerListener {

    /** Playback started or resumed. */
    void onStart();

    void onPause();

    /** Playback was stopped and the source released. */
    void onStop();

    /** The video played to its end. */
    void onCompletion();

    /** The video's size is known or changed; read it from mp. */
    void onVideoSizeChanged(MTMediaPlayer2 mp, int width, int height);
}
