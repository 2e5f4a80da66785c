/*
 * Stand-in for the media player SDK's player type (the player is MTMediaPlayer). Its listeners
 * are the short-named ones of c under their readable names.
 */
package com.renvozo.mtplayer;

public abstract class MTMediaPlayer2 extends MediaPlayerCore {

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public interface OnPreparedListener extends c.f {
        void onPrepared(MTMediaPlayer2 mp);

        @Override
        default void b(c mp) {
            onPrepared(mp);
        }
    }

    public interface OnCompletionListener extends c.b {
        boolean onCompletion(MTMediaPlayer2 mp);

        @Override
        default boolean a(c mp) {
            return onCompletion(mp);
        }
    }

    public interface OnErrorListener extends c.c_2 {
        boolean onError(MTMediaPlayer2 mp, int what, int extra);

        @Override
        default boolean a(c mp, int what, int extra) {
            return onError(mp, what, extra);
        }
    }

    public interface OnSeekCompleteListener extends c.g {
    }

    public interface OnBufferingProgressListener extends c.a_2 {
    }
}
