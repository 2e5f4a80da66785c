package com.renvozo.chaos.player;

/**
 * Player event callbacks; VideoCacheController forwards each one to its report session.
 */
public interface PlaybackListener {
    void onPause();

    void onBufferingStart(long videoPlayPosition);

    void onError(long videoCurPosition, int errorWhat, int errorCode);

    void onProgress(long videoCurPosition, long videoTotalDuration);

    void onCompletion(long videoPlayPosition, long videoTotalDuration);

    void onResume();

    /**
     * Player buffering end
     */
    void onBufferingEnd();

    /**
     * Player seeked to new position
     * @param curPosition the seek destination
     */
    void onSeek(long curPosition);
}
