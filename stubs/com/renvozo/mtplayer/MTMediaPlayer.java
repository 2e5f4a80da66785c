/*
 * Stand-in for the media player SDK's player. It decodes and draws nothing: a fake clock plays
 * every source for DURATION_MS. On the main thread it reports prepared, the first frame (info 2),
 * the position every TICK_MS (info 4), seek completion and completion (or loops). A local file
 * that does not exist is reported as an error (1, -1004) instead of prepared.
 */
package com.renvozo.mtplayer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;

public class MTMediaPlayer extends c {
    public static final long DURATION_MS = 10000L;
    private static final long TICK_MS = 250L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean firstFrame;
    private boolean looping;
    private boolean autoPlay;
    private long position;
    private long lastTick;

    private c.f onPrepared;
    private c.b onCompletion;
    private c.c_2 onError;
    private c.d onInfo;
    private c.a_2 onBuffering;
    private c.g onSeekComplete;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            position = Math.min(DURATION_MS, position + now - lastTick);
            lastTick = now;
            if (onInfo != null) {
                onInfo.b_(MTMediaPlayer.this, 4, (int) position);
            }
            if (position < DURATION_MS) {
                handler.postDelayed(this, TICK_MS);
            } else if (looping) {
                position = 0;
                handler.postDelayed(this, TICK_MS);
            } else {
                playing = false;
                if (onCompletion != null) {
                    onCompletion.a(MTMediaPlayer.this);
                }
            }
        }
    };

    /** Native log level: there is no native player here. */
    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDataSource(String path) {
        if (path == null) {
            throw new IllegalArgumentException("no data source");
        }
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    /**
     * The flag is ignored in this stub, so nothing keeps the screen on during the fake playback,
     * while the SDK's player keeps the screen on while it plays.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * The volume is ignored in this stub, so it has no effect on the fake playback, while the
     * SDK's player sets its playback volume to the value given.
     */
    public void setAudioVolume(float volume) {
    }

    public void requestForceRefresh() {
    }

    public void prepareAsync() {
        final String source = dataSource;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source != dataSource) {
                    return; // released, or another source was set meanwhile
                }
                String path = source == null ? "" : source.startsWith("file:") ? Uri.parse(source).getPath() : source.startsWith("/") ? source : null;
                if (path != null && !new File(path).exists()) {
                    if (onError != null) {
                        onError.a(MTMediaPlayer.this, 1, -1004);
                    }
                    return;
                }
                prepared = true;
                firstFrame = true;
                position = 0;
                if (onPrepared != null) {
                    onPrepared.b(MTMediaPlayer.this);
                }
                if (autoPlay) {
                    start();
                }
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= DURATION_MS) {
            position = 0;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        if (firstFrame) {
            firstFrame = false;
            if (onInfo != null) {
                onInfo.b_(this, 2, 0);
            }
        }
        if (onBuffering != null) {
            onBuffering.a(this, 100);
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void release() {
        stop();
        dataSource = null;
        onPrepared = null;
        onCompletion = null;
        onError = null;
        onInfo = null;
        onBuffering = null;
        onSeekComplete = null;
    }

    public void seekTo(long msec) {
        seekTo(msec, false);
    }

    public void seekTo(long msec, final boolean accurate) {
        position = Math.max(0, Math.min(DURATION_MS, msec));
        lastTick = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) {
                    onSeekComplete.a(MTMediaPlayer.this, accurate);
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return prepared ? DURATION_MS : 0L;
    }

    /** Nothing is decoded, so the video has no size. */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    /** Bytes read from the source: nothing is read here. */
    public long getReadPktSizeCount() {
        return 0L;
    }

    /** Nothing is drawn, so there is no frame to copy. */
    public boolean takeScreenShot(Bitmap bitmap) {
        return false;
    }

    public void setOnPreparedListener(c.f listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(c.b listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(c.c_2 listener) {
        onError = listener;
    }

    public void setOnInfoListener(c.d listener) {
        onInfo = listener;
    }

    public void setOnBufferingUpdateListener(c.a_2 listener) {
        onBuffering = listener;
    }

    public void setOnSeekCompleteListener(c.g listener) {
        onSeekComplete = listener;
    }

    /** Nothing is decoded, so no video size is ever reported. */
    public void setOnVideoSizeChangedListener(c.h listener) {
    }
}
