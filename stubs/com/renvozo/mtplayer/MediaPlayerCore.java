/*
 * Stand-in for the media player SDK's base player type (the player is MTMediaPlayer). Its
 * listeners are MTMediaPlayer2's, told of the player as a MediaPlayerCore.
 */
package com.renvozo.mtplayer;

public abstract class MediaPlayerCore {

    public interface OnPreparedListener extends MTMediaPlayer2.OnPreparedListener {
        void onPrepared(MediaPlayerCore mp);

        @Override
        default void onPrepared(MTMediaPlayer2 mp) {
            onPrepared((MediaPlayerCore) mp);
        }
    }

    public interface OnCompletionListener extends MTMediaPlayer2.OnCompletionListener {
        boolean onCompletion(MediaPlayerCore mp);

        @Override
        default boolean onCompletion(MTMediaPlayer2 mp) {
            return onCompletion((MediaPlayerCore) mp);
        }
    }

    public interface OnErrorListener extends MTMediaPlayer2.OnErrorListener {
        boolean onError(MediaPlayerCore mp, int what, int extra);

        @Override
        default boolean onError(MTMediaPlayer2 mp, int what, int extra) {
            return onError((MediaPlayerCore) mp, what, extra);
        }
    }
}
