/* Stand-in for the media player SDK's player interface and its listeners, under their short names. */
package com.renvozo.mtplayer;

public abstract class c extends MTMediaPlayer2 {

    public abstract long getCurrentPosition();

    /** Buffering: 0..99 while buffering, 100 (or below 0) when done. */
    public interface a_2 {
        void a(c mp, int percent);
    }

    /** Completion. */
    public interface b {
        boolean a(c mp);
    }

    /** Error. */
    public interface c_2 {
        boolean a(c mp, int frameworkErr, int implErr);
    }

    /** Info: what 2 is the first frame, 4 the position (extra, in ms). */
    public interface d {
        boolean b_(c mp, int what, int extra);
    }

    /** Prepared. */
    public interface f {
        void b(c mp);
    }

    /** Seek complete. */
    public interface g {
        void a(c mp, boolean isAccurateMode);
    }

    /** Video size change. */
    public interface h {
        void a_(c mp, int width, int height);
    }
}
