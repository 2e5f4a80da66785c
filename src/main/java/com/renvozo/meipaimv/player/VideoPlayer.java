/*
 * Wraps an MTMediaPlayer for one video view and tracks its playback state. play() stores the URL
 * and type and calls startPlayback, which creates and configures the native player. It then either
 * sets the data source directly or, for proxy or download network URLs, queues a PlayRequest on
 * the play thread. That thread checks network, storage and mobile-data conditions and posts
 * message 999 to the main-looper handler, which resolves the cache URL and calls prepareAsync.
 * Native callbacks update the volatile state flags and reach outside listeners, and stopPlayback
 * hands the player to a background pool for release.
 */
package com.renvozo.meipaimv.player;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.webkit.URLUtil;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.AudioUtils;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.util.StorageUtils;
import com.renvozo.meipaimv.util.VideoCacheManager;
import com.renvozo.meipaimv.util.debug.DebugConfig;
import com.renvozo.meipaimv.util.monitor.PlayerWatchDog;
import com.renvozo.mtplayer.MTMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayer {
    private static String LOG_TAG = "IjkVideoPlayer";
    /**
     * Folder searched by deleteCacheFile; the file name inside it comes from getCachePath, which
     * uses MediaPlayerSurfaceView.md5Hash of the URL.
     */
    private static File cacheDir = new File(StoragePaths.getMediaSavePath());
    /**
     * One thread shared by every instance, so queued play requests run one after another in submit
     * order, and the network and storage checks of queuePlayback stay off the main thread.
     */
    private static final ExecutorService playExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("play"));
    /**
     * Native players are released here, up to two at once, so release() does not block the caller
     * of release2; by then the VideoPlayer no longer references the handed-off player.
     */
    private static final ExecutorService releaseExecutor = Executors.newFixedThreadPool(2, new NamedThreadFactory("release"));
    /**
     * Static and synchronized: queuePlayback clears it before adding, so it holds the latest
     * request queued by any instance. A request no longer in it is dropped at each of its three
     * checks (play thread, inside surfaceLock, and in the handler).
     */
    private static final List<PlayRequest> pendingRequests = Collections.synchronizedList(new ArrayList<PlayRequest>());
    /**
     * Shared by all instances: onPrepared seeks to preSeekPosition only when it is positive and
     * preSeekUrl equals the URL being prepared, then clears both through setPreSeek(0, null), so a
     * pre-seek is used at most once.
     */
    private static String preSeekUrl = null;
    private static long preSeekPosition = 0L;

    /**
     * Outside listeners set through the setters; the internal native callbacks built in
     * attachListeners forward to these after updating state, and reset() nulls them all.
     */
    private MediaPlayerListener playbackCallback;
    private StartPlayListener playerCallback;
    private ProgressListener progressListener;
    private MediaPlayerSurfaceView.DownloadProgressListener viewUpdater;
    private MediaPlayerSurfaceView.NewMediaListener viewCallback;
    private MediaPlayerSurfaceView.ReleaseListener surfaceListener;
    private com.renvozo.mtplayer.c.b completionListener;
    private com.renvozo.mtplayer.c.c_2 errorListener;
    private com.renvozo.mtplayer.c.f preparedListener;
    private com.renvozo.mtplayer.c.g seekCompleteCallback;
    private com.renvozo.mtplayer.c.a_2 bufferingUpdateCallback;
    /**
     * Consulted in onCompletion; when it returns true the loop restart is skipped.
     */
    private CompletionInterceptor completionInterceptor;
    private com.renvozo.chaos.dispatch.CacheConfig cacheListener;
    /**
     * Created in startPlayback only for PROXY videos and nulled in release2; every use is
     * null-checked, so other types run without cache statistics.
     */
    private com.renvozo.chaos.player.VideoCacheController cacheStats;
    /**
     * Reported to StartPlayListener.onStartPlay. Both preparation paths in startPlayback set it to
     * false, and the error handler also reads it to decide whether a cache file is deleted.
     */
    private volatile boolean cacheEnabled = false;
    /**
     * True only while release2 runs; startPlayback retries every 50 ms while it is set, and
     * setSurface, setSurfaceHolder and stopPlayback return early.
     */
    private volatile boolean releasing = false;
    private Surface surface = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Bound to the main looper, so every message it handles (errors, buffering, start callbacks,
     * play requests) runs on the UI thread, whichever thread sent it.
     */
    private Handler eventHandler = new PlayerHandler();
    private final PlayerWatchDog debugLogger = new PlayerWatchDog();
    /**
     * When true, onCompletion seeks to 0 and restarts unless the interceptor asks for a replay.
     */
    private boolean looping = true;
    private boolean audioRateTimescale = false;
    /**
     * When true and MobileNetUtils.shouldShowTip() holds, a non-live queued request posts status
     * 10010 instead of starting.
     */
    private boolean warnMobileNet = true;
    /**
     * Passed to the native player and checked in onPrepared: when false, a prepared player waits
     * for an explicit start2.
     */
    private boolean autoPlay = true;
    private boolean nonAutoPlayMode = false;
    /**
     * -1 means no seek is waiting; setSurface and setSurfaceHolder seek to any other value once
     * and reset it to -1.
     */
    private long pendingSeekPosition = -1L;
    /**
     * Held while the play thread posts message 999 and while stopPlayback clears the surface and
     * stops, so a request cannot be posted in the middle of a stop; both sides re-check stopping
     * inside it.
     */
    private final Object surfaceLock = new Object();

    private volatile String url = "";
    // -1 错误, 0 空闲, 1 准备中, 2 已准备, 3 播放中, 4 暂停, 5 播放完成
    private volatile int state = 0;
    /**
     * State the caller asked for (3 after start2, 4 after pause2); isIdle needs both this and
     * state to be 0.
     */
    private volatile int targetState = 0;
    private volatile boolean initialized;
    private PLVideoType videoType = PLVideoType.PROXY;
    private volatile MTMediaPlayer mediaPlayer;
    /**
     * Internal native callbacks: a non-null field means that callback is already registered, so
     * attachListeners installs only the null ones, and detachListeners nulls all of them to force
     * a reinstall.
     */
    private com.renvozo.mtplayer.c.f onPreparedListener = null;
    private com.renvozo.mtplayer.c.b onCompletionListener = null;
    private com.renvozo.mtplayer.c.d onInfoListener = null;
    private com.renvozo.mtplayer.c.c_2 onErrorListener = null;
    private com.renvozo.mtplayer.c.g onSeekCompleteListener = null;
    private com.renvozo.mtplayer.c.h onVideoSizeListener = null;
    private com.renvozo.mtplayer.c.a_2 onBufferingUpdateListener = null;
    /**
     * onBufferingUpdate sets it true for percents 0 to 99 and false for 100 or more or for
     * negatives; notifyStarted also clears it. start2 posts message 4 only while it is true.
     */
    private volatile boolean bufferReady = true;
    private volatile boolean prepared = false;
    /**
     * Set by stopPlayback before teardown and cleared at the end of stopInternal; queued requests
     * check it on the play thread, under surfaceLock and in the handler, so none starts during a
     * stop.
     */
    private volatile boolean stopping = false;
    /**
     * True from prepareAsync until onPrepared; startPlayback returns at once while it is set, so
     * repeated play calls do not prepare twice.
     */
    private volatile boolean preparing = false;
    /**
     * Reset to 0 in startPlayback; getPlayCount returns 0 whenever there is no native player.
     */
    private final AtomicInteger playCount = new AtomicInteger(0);
    /**
     * Its computeSpeed result is returned by getDownloadSpeed for non-PROXY types; stopPlayback
     * resets it.
     */
    private SpeedCalculator speedCalculator = new SpeedCalculator();

    /**
     * Given to the VideoSource in resolveCacheUrl; its no-argument callback posts an error message
     * with status 888400 and code 0, so it goes through the same stopPlayback path as native
     * errors.
     */
    private com.danikula.videocache.a_2 cacheCallback = new com.danikula.videocache.a_2() {
        @Override
        public void a() {
            eventHandler.obtainMessage(0, 888400, 0).sendToTarget();
        }

        @Override
        public void a(com.danikula.videocache.b_2 cacheAvailability) {
        }
    };

    /**
     * Starts idle, with state and target both 0 and the given listener as playbackCallback; no
     * native player exists until the first play call.
     */
    public VideoPlayer(MediaPlayerListener listener) {
        state = 0;
        targetState = 0;
        playbackCallback = listener;
    }

    /**
     * Options must be set before the data source. Live types (LIVE, PLAYBACK) drop frames and set
     * the three high-water marks to 0. Other types get exact seek, an 8388608-byte buffer, the
     * auto-play flags and a frame threshold, and both groups get the last two options. Does
     * nothing without a player.
     */
    private void configurePlayerOptions() {
        if (mediaPlayer != null) {
            if (isLive()) {
                mediaPlayer.setOption(4, "framedrop", 1L);
                mediaPlayer.setOption(4, "first-high-water-mark-ms", 0L);
                mediaPlayer.setOption(4, "next-high-water-mark-ms", 0L);
                mediaPlayer.setOption(4, "last-high-water-mark-ms", 0L);
            } else {
                mediaPlayer.setOption(4, "exact-seek", 1L);
                mediaPlayer.setOption(4, "max-buffer-size", 8388608L);

                mediaPlayer.setAutoPlay(autoPlay);
                mediaPlayer.setOption(4, "non-auto-play-mode", nonAutoPlayMode ? 1L : 0L);

                mediaPlayer.setOption(4, "audio-rate-timescale", audioRateTimescale ? 1L : 0L);

                int minFrames = com.renvozo.chaos.CacheManager.getMinFrames();
                // Values below 50 are replaced by 300, so 30 becomes 300 while 60 stays 60.
                if (minFrames < 50) {
                    minFrames = 300;
                }
                mediaPlayer.setOption(4, "min-frames", minFrames);
                mediaPlayer.setOption(4, "buffering-check-per-ms", 50L);
                mediaPlayer.setOption(4, "buffer-progress-frames", 5L);
            }
            mediaPlayer.setOption(4, "audio-buffer-indicator", 0L);
            mediaPlayer.setOption(4, "lent-hevc", 1L);
        }
    }

    /**
     * Synchronized and starts by detaching, so every callback is recreated and registered anew on
     * the current player; the callbacks capture VideoPlayer.this and, when forwarding, read the
     * current mediaPlayer field rather than their argument.
     */
    private synchronized void attachListeners() {
        detachListeners();
        if (null != mediaPlayer) {
            if (null == onPreparedListener) {
                onPreparedListener = new com.renvozo.mtplayer.c.f() {
                    @Override
                    public void b(com.renvozo.mtplayer.c mediaPlayer) {
                        debugLogger.logInfo("onPrepared()");
                        /*
                          缓存数据统计项
                         */
                        if (cacheStats != null) {
                            cacheStats.onResume();
                        }
                        preparing = false;
                        prepared = true;
                        state = 2;
                        // The shared pre-seek applies only when both URLs are non-empty and equal
                        // and the position is positive; it is issued before start2, so playback
                        // begins from the saved point.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(preSeekUrl) && url.equals(preSeekUrl) && preSeekPosition > 0) {
                            if (null != VideoPlayer.this.mediaPlayer) {
                                debugLogger.logInfo("seekTo mPreSeek:" + preSeekPosition);
                                VideoPlayer.this.mediaPlayer.seekTo(preSeekPosition);
                            }
                        }
                        if (autoPlay) {
                            // start2 treats state 2 as active, so it starts the player and sets
                            // state to 3.
                            start2();
                        }
                        // Clears the shared pre-seek even when it did not match this URL.
                        setPreSeek(0, null);

                        if (null != preparedListener) {
                            preparedListener.b(VideoPlayer.this.mediaPlayer);
                        }
                    }
                };
                mediaPlayer.setOnPreparedListener(onPreparedListener);
            }

            if (null == onCompletionListener) {
                onCompletionListener = new com.renvozo.mtplayer.c.b() {
                    @Override
                    public boolean a(com.renvozo.mtplayer.c mediaPlayer) {
                        debugLogger.logInfo("onCompletion()");

                        if (playbackCallback != null) {
                            playbackCallback.onCompletion();
                        }

                        // Asked before the state changes to 5, so the interceptor still sees the
                        // state from before completion.
                        boolean replay = completionInterceptor != null && completionInterceptor.shouldReplay(VideoPlayer.this);

                        // 设置状态
                        state = 5;
                        targetState = 5;

                        if (completionListener != null) {
                            completionListener.a(VideoPlayer.this.mediaPlayer);
                        }

                        // Loop restart: an empty getCachePath result stops playback; otherwise the
                        // player seeks to 0 and starts again, state returns to 3, and the start
                        // and duration are reported. Exceptions are only logged, which leaves
                        // state at 5.
                        if (looping && !replay) {
                            try {
                                // 文件被删除退出
                                String cachePath = getCachePath(url);
                                if (TextUtils.isEmpty(cachePath)) {
                                    stopPlayback();
                                } else {
                                    if (VideoPlayer.this.mediaPlayer != null) {
                                        VideoPlayer.this.mediaPlayer.seekTo(0L);
                                        VideoPlayer.this.mediaPlayer.start();
                                        debugLogger.logInfo("seekTo 0 and start");
                                        // 设置状态
                                        state = 3;
                                        targetState = 3;
                                        // 设置时间统计
                                        notifyStarted(true);
                                        reportDuration();
                                    }
                                }
                            } catch (Exception e) {
                                Log.w(LOG_TAG, e);
                            }
                        }
                        // Returns true after every completion.
                        return true;
                    }
                };
                mediaPlayer.setOnCompletionListener(onCompletionListener);
            }

            if (null == onErrorListener) {
                onErrorListener = new com.renvozo.mtplayer.c.c_2() {
                    @Override
                    public boolean a(com.renvozo.mtplayer.c mediaPlayer, int frameworkErr, int implErr) {
                        if (com.renvozo.library.optimus.log.L.getLogLevel() < 6 || ApplicationConfigure.isAlpha()) {
                            debugLogger.logWarn("onError: framework_err=" + frameworkErr + "; impl_err=" + implErr);
                            debugLogger.logWarn("onError:mUrl=" + url + " , availableSpace=" + StorageUtils.getAvailableStorageKb());
                        }

                        // Reads the position from the callback's own player argument for the cache
                        // statistics.
                        if (cacheStats != null) {
                            cacheStats.onError(mediaPlayer.getCurrentPosition(), frameworkErr, implErr);
                        }
                        // 重置状态
                        state = -1;
                        targetState = -1;

                        // Status choice: no network gives 400. With an error recorded by
                        // cacheStats, the value from getDownloadedSize maps 403 and 404 to
                        // themselves, 500 or more to 500 and the rest to 888400; without that
                        // error the status is 10000. For example, a value of 503 reports 500.
                        int statusCode;
                        /*
                          如果是网络原因, 上报具体网络状态码或者服务器返回状态码
                         */
                        if (!com.renvozo.library.util.net.NetworkUtils.isNetworkAvailable(BaseApplication.a())) {
                            statusCode = 400;
                        } else {
                            /*
                              如果开启代理
                             */
                            if (cacheStats != null && cacheStats.hasError()) {
                                int downloadStatusCode = cacheStats.getDownloadedSize();
                                if (downloadStatusCode == 403) {
                                    statusCode = 403;
                                } else if (downloadStatusCode == 404) {
                                    statusCode = 404;
                                } else if (downloadStatusCode >= 500) {
                                    statusCode = 500;
                                } else {
                                    statusCode = 888400;
                                }

                            } else {
                                /*
                                  未开启代理的直接上报播放内部错误
                                 */
                                statusCode = 10000;
                            }
                        }

                        // Both error codes are packed into one int so they fit together in arg2 of
                        // the message.
                        int what = packErrorCode(frameworkErr, implErr);
                        // 发送错误消息给handler在UI线程处理
                        eventHandler.obtainMessage(0, statusCode, what).sendToTarget();
                        return true;
                    }
                };
                mediaPlayer.setOnErrorListener(onErrorListener);
            }

            if (null == onInfoListener) {
                onInfoListener = new com.renvozo.mtplayer.c.d() {
                    @Override
                    public boolean b_(com.renvozo.mtplayer.c mediaPlayer, int what, int extra) {
                        // Info 2 reports the start through playerCallback directly on this thread;
                        // info 4 passes extra to progressListener as the current position. Returns
                        // false for every code.
                        switch (what) {
                            case 2:
                                notifyStarted(false);
                                break;
                            case 4:
                                notifyProgress(extra);
                                break;
                        }
                        return false;
                    }
                };
                mediaPlayer.setOnInfoListener(onInfoListener);
            }

            // 缓冲中通知 progress=0, 缓冲完成通知 progress=100
            if (null == onBufferingUpdateListener) {
                onBufferingUpdateListener = new com.renvozo.mtplayer.c.a_2() {
                    @Override
                    public void a(com.renvozo.mtplayer.c mediaPlayer, int percent) {
                        // Negative percents are treated like 100. The raw percent, not the 0 or
                        // 100 sent to the view, is what reaches bufferingUpdateCallback.
                        if (percent < 0 || percent >= 100) {
                            if (cacheStats != null) {
                                cacheStats.onBufferingEnd();
                            }
                            bufferReady = false;
                            Message msg = eventHandler.obtainMessage(1, 100, 0);
                            eventHandler.sendMessage(msg);
                        } else {
                            if (cacheStats != null) {
                                cacheStats.onBufferingStart(mediaPlayer.getCurrentPosition());
                            }
                            bufferReady = true;
                            Message msg = eventHandler.obtainMessage(1, 0, 0);
                            eventHandler.sendMessage(msg);
                        }
                        /*
                         * 在BufferingUpdate的时候通知进度
                         */
                        if (bufferingUpdateCallback != null) {
                            bufferingUpdateCallback.a(VideoPlayer.this.mediaPlayer, percent);
                        }
                    }
                };
                mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            }

            if (null == onSeekCompleteListener) {
                onSeekCompleteListener = new com.renvozo.mtplayer.c.g() {
                    @Override
                    public void a(com.renvozo.mtplayer.c mediaPlayer, boolean isAccurateMode) {
                        debugLogger.logInfo("onSeekComplete");
                        // notifySeekComplete posts to the main looper, so seekCompleteCallback
                        // runs on the UI thread.
                        notifySeekComplete(isAccurateMode);
                    }
                };
                mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            }

            if (null == onVideoSizeListener) {
                onVideoSizeListener = new com.renvozo.mtplayer.c.h() {
                    @Override
                    public void a_(com.renvozo.mtplayer.c mediaPlayer, int width, int height) {
                        debugLogger.logInfo("onVideoSizeChanged");
                        if (playbackCallback != null) {
                            // Forwarded directly, without the handler, using the callback's own
                            // player argument.
                            playbackCallback.onVideoSizeChanged(mediaPlayer, width, height);
                        }
                    }
                };
                mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeListener);
            }
        }
    }

    /**
     * Nulls the cached callbacks so the next attachListeners builds fresh ones, and unregisters
     * them from the current player; with no player only the fields are reset.
     */
    private void detachListeners() {
        onVideoSizeListener = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onInfoListener = null;
        onBufferingUpdateListener = null;
        onErrorListener = null;
        onSeekCompleteListener = null;
        if (null != mediaPlayer) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
        }
    }

    /**
     * Alpha builds, or the matching configuration switches, enable logging with native log level 3
     * and the fdebug option. Needs mediaPlayer to be non-null; startPlayback calls it right after
     * creating the player.
     */
    private void applyDebugOptions() {
        boolean debugMode = ApplicationConfigure.isAlpha();
        if (debugMode || ApplicationConfigure.isFfmpegAvLog()) {
            com.renvozo.chaos.util.ChaosLogger.setEnabled(true);
            MTMediaPlayer.native_setLogLevel(3);
        }
        if (debugMode || ApplicationConfigure.isFfmpegFdebug()) {
            mediaPlayer.setOption(1, "fdebug", 1L);
        }
    }

    /**
     * Sends the current position and duration to the cache statistics; both read 0 without a
     * player.
     */
    private void reportDuration() {
        if (cacheStats != null) {
            cacheStats.onProgress(getCurrentPosition(), getDuration());
        }
    }

    /**
     * Order: stop the native player, reset state to idle, hand the player to release2, then clear
     * stopping. Each stage has its own catch, so an exception from stop still lets release run and
     * stopping be cleared.
     */
    private void stopInternal() {
        preparing = false;
        prepared = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                debugLogger.logInfo("stop()");
            }
            // 设置状态
            state = 0;
            targetState = 0;
        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
        }

        try {
            release2();
        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
        }

        stopping = false;
    }

    /**
     * Sign-extends the low 16 bits of the given value.
     *
     * @param val value whose low 16 bits are used
     * @return the low 16 bits as a signed int
     */
    public static int toSignedShort(int val) {
        // Keeps bits 0-15, then fills the upper half with ones when bit 15 is set: 0x12345 gives
        // 0x2345 (9029) and 0x8001 gives -32767.
        int retval = val & 0x0000ffff;
        retval = (retval & 0x00008000) != 0 ? retval | 0xffff0000 : retval;
        return retval;
    }

    /**
     * The framework error goes to the high 16 bits and the impl error to the low 16, each
     * truncated: frameworkErr 1 and implErr -1 give 0x0001FFFF, and toSignedShort of that returns
     * -1, which recovers implErr.
     */
    private int packErrorCode(int frameworkErr, int implErr) {
        int result = 0;
        result = (frameworkErr << 16) & 0xffff0000;
        result |= implErr & 0x0000ffff;
        return result;
    }

    /**
     * Static, so a pre-seek set here applies to whichever instance next prepares the same URL.
     */
    public static void setPreSeek(long timeMS, String url) {
        VideoPlayer.preSeekPosition = timeMS;
        VideoPlayer.preSeekUrl = url;
    }

    /**
     * Returns for an empty URL or a prepare in progress, and a prepared player just resumes.
     * During release it retries every 50 ms on the main looper. Otherwise it creates the player if
     * needed (with cache statistics only for PROXY), reapplies options and listeners, attaches any
     * surface, and then prepares either directly or through queuePlayback.
     */
    private void startPlayback(final com.renvozo.chaos.player.VideoSource videoSource, final String headers) {
        if (TextUtils.isEmpty(url)) {
            Log.w(LOG_TAG, "mUrl is null");
            return;
        }
        if (preparing) {
            return;
        }
        // With a prepared player this only starts it and reports the start; no new data source is
        // set.
        if (prepared && null != mediaPlayer) {
            mediaPlayer.start();
            debugLogger.logInfo("start()");
            notifyStarted(true);
            return;
        }
        if (releasing) {
            // 等待释放完成后再播放
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayback(videoSource, headers);
                }
            }, 50L);
            return;
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MTMediaPlayer();
            if (videoType == PLVideoType.PROXY) {
                cacheStats = new com.renvozo.chaos.player.VideoCacheController();
            }
            applyDebugOptions();
        }
        configurePlayerOptions();
        attachListeners();

        if (null != viewCallback) {
            viewCallback.onNewMedia();
        }

        // playCount is reset for each new preparation.
        prepared = false;
        playCount.set(0);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // A SurfaceHolder takes precedence over a raw Surface when both are set.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        } else if (surface != null) {
            mediaPlayer.setSurface(surface);
        }

        try {
            if (!TextUtils.isEmpty(url)) {
                // Network URLs of PROXY or DOWNLOAD type go through the play thread for checks and
                // cache resolution; everything else, including the live types, is set and prepared
                // right here.
                if (isProxyOrDownload() && URLUtil.isNetworkUrl(url)) {
                    debugLogger.logInfo("start to immediatelyPlay");
                    cacheEnabled = false;
                    queuePlayback(videoSource, headers, url);
                } else {
                    debugLogger.logInfo("start to setDataSource&play");
                    cacheEnabled = false;
                    setDataSourceWithHeaders(url, headers);
                    mediaPlayer.prepareAsync();
                    preparing = true;
                    state = 1;
                    prepared = false;
                }
            }
        } catch (IllegalArgumentException e) {
            if (DebugConfig.isEnabled()) {
                Log.e(LOG_TAG, "Unable to open content: " + url, e);
            }
            // 设置状态
            state = -1;
            targetState = -1;
        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
        }
    }

    /**
     * Runs checks on the play thread and hands the request back to the main looper as message 999.
     * A request is abandoned if stopping is set or it has been replaced in pendingRequests. These
     * checks repeat under surfaceLock just before posting, because stopPlayback may run between
     * the first check and the post.
     */
    private void queuePlayback(final com.renvozo.chaos.player.VideoSource videoSource, final String headers, final String url) {
        PlayRequest request = new PlayRequest();
        request.source = videoSource;
        request.headers = headers;
        request.url = url;
        // 播放器重用场景下，可以queue移除已存在的，然后再播放最新的
        pendingRequests.clear();
        pendingRequests.add(request);
        playExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (stopping) {
                    if (ApplicationConfigure.isAlpha()) {
                        Log.e(LOG_TAG, "\u5f53\u524d\u5904\u4e8estopping \u72b6\u6001");
                    }
                    return;
                }
                if (!pendingRequests.contains(request)) {
                    if (ApplicationConfigure.isAlpha()) {
                        Log.e(LOG_TAG, "\u4e0d\u662f\u540c\u4e00\u4e2a\u89c6\u9891");
                    }
                    return;
                }
                // 检测网络
                if (isLive() && !com.renvozo.library.util.net.NetworkUtils.isNetworkAvailable(BaseApplication.a())) {
                    // Live types without network report status 400; the storage and mobile-data
                    // checks below apply only to non-live types.
                    eventHandler.obtainMessage(0, 400, 0).sendToTarget();
                    return;
                }
                // 检测空间
                if (!isLive() && !StorageUtils.hasEnoughSpace(100.0F)) {
                    if (DebugConfig.isEnabled()) {
                        Log.w(LOG_TAG, "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3");
                    }
                    eventHandler.obtainMessage(0, 900, 0).sendToTarget();
                } else if (!isLive() && MobileNetUtils.shouldShowTip() && warnMobileNet) {
                    eventHandler.obtainMessage(0, 10010, 0).sendToTarget();
                } else {
                    // 发送消息给UI线程播放
                    synchronized (surfaceLock) {
                        if (stopping) {
                            if (ApplicationConfigure.isAlpha()) {
                                Log.e(LOG_TAG, "\u5f53\u524d\u5904\u4e8estopping \u72b6\u6001");
                            }
                            return;
                        }
                        if (!pendingRequests.contains(request)) {
                            if (ApplicationConfigure.isAlpha()) {
                                Log.e(LOG_TAG, "\u4e0d\u662f\u540c\u4e00\u4e2a\u89c6\u9891");
                            }
                            return;
                        }
                        Message msg = eventHandler.obtainMessage();
                        msg.what = 999;
                        msg.obj = request;
                        msg.sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Deletes the file named by getCachePath(url) inside cacheDir if it exists; empty or null URLs
     * are ignored.
     */
    private void deleteCacheFile(String url) {
        if (!TextUtils.isEmpty(url)) {
            String path = getCachePath(url);
            File cacheFile = new File(cacheDir, path);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }
    }

    /**
     * Headers go in as an option before setDataSource: for LIVE rtmp URLs the string is passed as
     * rtmp_tcurl, otherwise as headers; empty headers set no option.
     */
    private void setDataSourceWithHeaders(String url, String headers) {
        if (!TextUtils.isEmpty(headers)) {
            if (videoType == PLVideoType.LIVE && url.startsWith("rtmp")) {
                mediaPlayer.setOption(1, "rtmp_tcurl", headers);
            } else {
                mediaPlayer.setOption(1, "headers", headers);
            }
        }
        mediaPlayer.setDataSource(url);
    }

    /**
     * For non-live playback with cache statistics, attaches cacheCallback to the source and
     * returns the URL from cacheStats.resolveUrl using the VideoCacheManager proxy, then calls
     * cacheStats.onPause, which onPrepared balances with onResume. Otherwise returns defaultUrl
     * unchanged.
     */
    private String resolveCacheUrl(com.renvozo.chaos.player.VideoSource videoSource, String defaultUrl) {
        String url = defaultUrl;
        if (!isLive() && cacheStats != null) {
            cacheStats.setConfig(cacheListener);
            com.danikula.videocache.g proxy = VideoCacheManager.getProxy();
            videoSource.setListener(cacheCallback);
            url = cacheStats.resolveUrl(BaseApplication.a(), proxy, videoSource);
            cacheStats.onPause();
        }
        return url;
    }

    /**
     * The same name builds the file path in deleteCacheFile and serves as the emptiness test in
     * onCompletion.
     */
    private String getCachePath(String url) {
        String cache = MediaPlayerSurfaceView.md5Hash(url);
        return cache;
    }

    private void notifyProgress(final int currentPosMs) {
        if (progressListener != null) {
            progressListener.onProgress(currentPosMs);
        }
    }

    /**
     * With now=true the start callback is deferred to the main looper as message 6; with now=false
     * playerCallback is called on the current thread. Both then clear bufferReady and post
     * progress 100.
     */
    private void notifyStarted(boolean now) {
        if (now) {
            eventHandler.sendEmptyMessage(6);
        } else if (playerCallback != null) {
            playerCallback.onStartPlay(cacheEnabled);
        }
        bufferReady = false;
        Message msg = eventHandler.obtainMessage(1, 100, 0);
        eventHandler.sendMessage(msg);
    }

    /**
     * Checks the callback again on the main thread because reset() may null it before the posted
     * runnable runs.
     */
    private void notifySeekComplete(final boolean isAccurateMode) {
        if (seekCompleteCallback != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (seekCompleteCallback != null) {
                        seekCompleteCallback.a(VideoPlayer.this.mediaPlayer, isAccurateMode);
                    }
                }
            });
        }
    }

    /**
     * Active means 2, 3, 4 or 5, or any other value outside -1, 0 and 1; start2, pause2, seekTo
     * and isPlaying depend on it.
     */
    public boolean isActiveState() {
        return state != -1
                && state != 0
                && state != 1;
    }

    /**
     * Sets releasing for its duration, reports the final position and duration to cacheStats and
     * drops it, then hands the player to releaseExecutor. The field is cleared so the next
     * startPlayback creates a new player; position and duration are read before that.
     */
    protected void release2() {
        releasing = true;
        if (cacheStats != null) {
            cacheStats.onCompletion(getCurrentPosition(), getDuration());
            cacheStats = null;
        }
        if (null != mediaPlayer) {
            MTMediaPlayer player = mediaPlayer;
            releaseExecutor.execute(new ReleaseTask(player));

            mediaPlayer = null;
            debugLogger.logInfo("release()");
        }
        releasing = false;
    }

    public void forceRefresh() {
        if (mediaPlayer != null) {
            mediaPlayer.requestForceRefresh();
            debugLogger.logInfo("requestForceRefresh()");
        }
    }

    public long getReadPacketSize() {
        return mediaPlayer != null ? mediaPlayer.getReadPktSizeCount() : 0L;
    }

    public void setVolume(float tVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioVolume(tVolume);
            debugLogger.logInfo("setAudioVolume:" + tVolume);
        }
    }

    public void seekTo(long msec) {
        seekTo(msec, false);
    }

    public void seekTo(long msec, boolean aMode) {
        // Seeks only in active states, or while preparing (state 1) in non-auto-play mode;
        // otherwise the request is dropped without notice.
        if (mediaPlayer != null && (isActiveState() || (1 == state && nonAutoPlayMode))) {
            if (cacheStats != null) {
                cacheStats.onSeek(msec);
            }
            debugLogger.logInfo("seek to msec:" + msec);

            mediaPlayer.seekTo(msec, aMode);
        }
    }

    /**
     * Ignored while releasing; otherwise remembers the surface for the next startPlayback, passes
     * it to any current player and applies a waiting seek.
     */
    public void setSurface(final Surface surface) {
        if (releasing) {
            return;
        }
        this.surface = surface;
        if (null != mediaPlayer) {
            mediaPlayer.setSurface(this.surface);
        }
        if (pendingSeekPosition != -1L) {
            seekTo(pendingSeekPosition);
            pendingSeekPosition = -1L;
        }
    }

    /**
     * Same as setSurface for a SurfaceHolder; stopPlayback calls it with null to detach the
     * display.
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
        if (releasing) {
            return;
        }
        this.surfaceHolder = holder;
        if (null != mediaPlayer) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        if (pendingSeekPosition != -1L) {
            seekTo(pendingSeekPosition);
            pendingSeekPosition = -1L;
        }
    }

    public void setCacheListener(com.renvozo.chaos.dispatch.CacheConfig cacheLis) {
        this.cacheListener = cacheLis;
    }

    /**
     * Stores the source's original URL and the type before startPlayback, since option choice,
     * proxy handling and live checks all read videoType.
     */
    public void play(com.renvozo.chaos.player.VideoSource videoSource, String headers, PLVideoType videoType) {
        this.url = videoSource.getOriginalUrl();
        this.videoType = videoType;
        startPlayback(videoSource, headers);
    }

    public void setViewUpdater(MediaPlayerSurfaceView.DownloadProgressListener viewUpdater) {
        this.viewUpdater = viewUpdater;
    }

    public void setViewCallback(MediaPlayerSurfaceView.NewMediaListener viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void setSurfaceListener(MediaPlayerSurfaceView.ReleaseListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    public void setPlayerCallback(StartPlayListener callback) {
        this.playerCallback = callback;
    }

    public void setPlaybackCallback(MediaPlayerListener listener) {
        this.playbackCallback = listener;
    }

    public void setBufferingUpdateCallback(com.renvozo.mtplayer.c.a_2 callback) {
        this.bufferingUpdateCallback = callback;
    }

    public void setCompletionListener(com.renvozo.mtplayer.c.b listener) {
        this.completionListener = listener;
    }

    public void setErrorListener(com.renvozo.mtplayer.c.c_2 listener) {
        this.errorListener = listener;
    }

    public void setPreparedListener(com.renvozo.mtplayer.c.f listener) {
        this.preparedListener = listener;
    }

    public void setSeekCompleteCallback(com.renvozo.mtplayer.c.g callback) {
        this.seekCompleteCallback = callback;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Holds its own reference, so the native release runs on the release pool after the
     * VideoPlayer field has been cleared.
     */
    private static class ReleaseTask implements Runnable {

        private final MTMediaPlayer mp;

        ReleaseTask(MTMediaPlayer mp) {
            this.mp = mp;
        }

        @Override
        public void run() {
            if (mp != null) {
                mp.release();
            }
        }
    }

    // 消息: 0 错误, 1 缓冲进度, 2 设置数据源, 4 开始播放(界面), 6 开始播放回调, 999 播放请求
    @SuppressLint("HandlerLeak")
    class PlayerHandler extends Handler {
        /**
         * Uses the main looper explicitly, so a handler built on any thread delivers to the UI
         * thread.
         */
        PlayerHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4) {
                if (null != viewUpdater) {
                    viewUpdater.onPlayStart();
                }
            }
            // 播放阶段更新下载进度
            if (msg.what == 1) {
                if (null != viewUpdater) {
                    // Negative progress is shown as 0; arg2 becomes a boolean flag, and every
                    // sender in this class passes 0.
                    int what = msg.arg1 < 0 ? 0 : msg.arg1;
                    viewUpdater.onDownloadProgress(what, 0f, msg.arg2 > 0);
                }
            } else if (msg.what == 0) {
                // Reads cacheEnabled and url before stopPlayback, which sets url to null, so the
                // cache file can still be located afterwards.
                int statusCode = msg.arg1;
                int what = msg.arg2;
                boolean cache = cacheEnabled;
                String tmpUrl = url;
                // 回调错误状态
                if (errorListener != null) {
                    errorListener.a(mediaPlayer, statusCode, what);
                }
                // 释放数据源
                stopPlayback();
                // Compares only the low 16 bits, the impl error part of the packed code, with the
                // same bits of the fixed value; a match while caching is on deletes the cache
                // file.
                if (toSignedShort(what) == toSignedShort(-1094995529) && cache) {
                    deleteCacheFile(tmpUrl);
                }
            } else if (msg.what == 2) {
                // Acts only while preparing (state 1), and msg.obj must be the URL string.
                if (state == 1) {
                    try {
                        if (null != mediaPlayer) {
                            mediaPlayer.setLooping(false);
                            mediaPlayer.setDataSource((String) msg.obj);
                            mediaPlayer.prepareAsync();
                        }
                        preparing = true;
                        state = 1;
                        prepared = false;
                    } catch (Exception ex) {
                        Log.w(LOG_TAG, ex);
                    }
                }
            } else if (msg.what == 6) {
                if (null != playerCallback) {
                    playerCallback.onStartPlay(cacheEnabled);
                }
            } else if (msg.what == 999 && msg.obj instanceof PlayRequest) {
                // Final checks on the main thread: a stop, a missing player or a replaced request
                // each abandon the request.
                if (stopping) {
                    if (ApplicationConfigure.isAlpha()) {
                        Log.e(LOG_TAG, "handle\u64ad\u653e\u5931\u8d25!isStopping");
                    }
                    return;
                }
                if (null == mediaPlayer) {
                    if (ApplicationConfigure.isAlpha()) {
                        Log.e(LOG_TAG, "handle\u64ad\u653e\u5931\u8d25!mIjkMediaPlayer is null");
                    }
                    return;
                }
                PlayRequest request = (PlayRequest) msg.obj;
                if (!pendingRequests.contains(request)) {
                    if (ApplicationConfigure.isAlpha()) {
                        Log.e(LOG_TAG, "handle\u4e0d\u662f\u540c\u4e00\u4e2a\u89c6\u9891");
                    }
                    return;
                }
                try {
                    String srcUrl = request.url;
                    // Resolution through the cache proxy happens here on the main thread, just
                    // before the data source is set.
                    srcUrl = resolveCacheUrl(request.source, srcUrl);
                    mediaPlayer.setLooping(false);
                    setDataSourceWithHeaders(srcUrl, request.headers);
                    mediaPlayer.prepareAsync();
                    preparing = true;
                    state = 1;
                    prepared = false;
                } catch (IllegalArgumentException e) {
                    if (DebugConfig.isEnabled()) {
                        Log.w(LOG_TAG, "Unable to open content: " + url, e);
                    }
                    state = -1;
                    targetState = -1;
                } catch (Throwable err) {
                    if (DebugConfig.isEnabled()) {
                        Log.w(LOG_TAG, "Unable to open content: " + url, err);
                    }
                    state = -1;
                    targetState = -1;
                }
            }
        }
    }

    /**
     * Works out an average download speed in KB per second from a byte count and two millisecond
     * timestamps, with -1 meaning unknown.
     */
    static class SpeedCalculator {
        private long bytes = -1L;
        private long startTime = -1L;
        private long endTime = -1L;

        private void reset() {
            bytes = -1L;
            endTime = -1L;
            startTime = -1L;
        }

        /**
         * 计算下载速度
         */
        private long computeSpeed() {
            // Returns -1 unless all three values are positive and the end is after the start.
            // Whole seconds are used, so 2048000 bytes from 1000 to 5000 ms gives 2000 / 4 = 500,
            // while a span under 1000 ms gives -1.
            long speed = -1L;
            if (endTime > 0 && startTime > 0 && bytes > 0 && endTime > startTime) {
                long kBytes = bytes / 1024;
                long seconds = (endTime - startTime) / 1000;
                if (seconds > 0) {
                    speed = kBytes / seconds;
                }
            }
            return speed;
        }
    }

    /**
     * Compared by identity in pendingRequests, since equals is not overridden.
     */
    private static class PlayRequest {
        com.renvozo.chaos.player.VideoSource source;
        String headers;
        String url;
    }

    public interface ProgressListener {
        void onProgress(int currentPosMs);
    }

    /**
     * 返回 true 时播放完成后不再循环播放
     */
    public interface CompletionInterceptor {

        /**
         * Called once per completion, before the state changes to 5.
         */
        boolean shouldReplay(VideoPlayer player);
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final String threadName;

        public NamedThreadFactory(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Every thread from one factory gets the same name.
            return new Thread(r, "thread_ijk_" + threadName);
        }
    }

    /**
     * LIVE and PLAYBACK count as live: they skip the cache proxy and storage checks and get the
     * frame-dropping options.
     */
    public boolean isLive() {
        return videoType == PLVideoType.LIVE || videoType == PLVideoType.PLAYBACK;
    }

    public boolean isProxyOrDownload() {
        return videoType == PLVideoType.PROXY ||
                videoType == PLVideoType.DOWNLOAD;
    }

    /**
     * PROXY returns -1; other types return computeSpeed.
     */
    public long getDownloadSpeed() {
        return PLVideoType.PROXY == videoType ? -1L : speedCalculator.computeSpeed();
    }

    public String getDebugInfo() {
        return "";
    }

    public String getExtraInfo() {
        return "";
    }

    public int[] getDefaultSize() {
        return new int[]{
                -1,
                -1
        };
    }

    public String getSourceTag() {
        return null;
    }

    public boolean isCacheComplete() {
        return false;
    }

    /**
     * 用于重置相关监听数据, 避免内存泄漏等
     */
    public void reset() {
        // Only listener fields are cleared, while the native player, state and URL are untouched;
        // stopPlayback calls this before the stop itself.
        playerCallback = null;
        surfaceListener = null;
        viewUpdater = null;
        viewCallback = null;
        seekCompleteCallback = null;
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        playbackCallback = null;
        cacheListener = null;
        completionInterceptor = null;
        progressListener = null;
        bufferingUpdateCallback = null;
    }

    /**
     * True only when prepared and bufferReady is false.
     */
    public boolean isBuffering() {
        return !bufferReady && prepared;
    }

    public String getUrl() {
        return url;
    }

    public MTMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L;
    }

    public boolean isIdle() {
        return state == 0 && targetState == 0;
    }

    /**
     * Start playing. If the media player is paused, this method will resume it.
     * This method is error-resistant and does nothing to the player unless it is in an active state.
     */
    public void start2() {
        // Start the playback only when the player is in an active state.
        if (isActiveState()) {
            // Audio focus is requested before each start.
            if (mediaPlayer != null) {
                AudioUtils.requestAudioFocus2(BaseApplication.a());
                mediaPlayer.start();
                debugLogger.logInfo("start()");
                // 播放完成之后需要修改ui
                if (isCompleted()) {
                    reportDuration();
                    notifyStarted(true);
                }
                // Set the current sate to playing.
                state = 3;
                // Notify the view that playback has started while still buffering.
                if (bufferReady) {
                    Message msg = eventHandler.obtainMessage(4, 0, 0);
                    eventHandler.sendMessage(msg);
                }
            }
        }
        // Set the target state to playing.
        targetState = 3;

        // onStart is called even when the player was not active, since only targetState records
        // the request in that case.
        if (playbackCallback != null) {
            playbackCallback.onStart();
        }
    }

    /**
     * Pause this media player if it is playing.
     * This method is error-resistant and do nothing if the media player is not playing.
     *
     * @return True if the media player is paused succesfully.
     */
    public boolean pause2() {
        boolean pause = false;
        // isPlaying already requires an active state and a prepared player; a paused or completed
        // player returns false, and then only targetState changes.
        if (isActiveState() && isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                if (playbackCallback != null) {
                    playbackCallback.onPause();
                }
                debugLogger.logInfo("pause()");
                // Set the current sate to paused.
                state = 4;
                pause = true;
            }
        }
        // Set the target state to paused.
        targetState = 4;
        return pause;
    }

    /**
     * Detach listeners first, then reset, then release.
     */
    public void stopPlayback() {
        debugLogger.logInfo("stopPlayback");
        speedCalculator.reset();
        // Skipped entirely while releasing. Setting stopping and clearing the list block queued
        // requests first. onStop is called before reset() nulls the listeners, and listeners are
        // detached so no callback fires during teardown. Then the surface is cleared and the
        // player stopped under surfaceLock.
        if (!releasing) {
            stopping = true;
            pendingRequests.clear();
            if (playbackCallback != null) {
                playbackCallback.onStop();
            }
            detachListeners();
            reset();

            synchronized (surfaceLock) {
                if (null != surfaceHolder) {
                    setSurfaceHolder(null);
                } else if (null != surface) {
                    setSurface(null);
                }
                // url becomes null here; the error handler reads it beforehand.
                url = null;
                stopInternal();
            }
        }
    }

    /**
     * MTPlayer 是有后台线程的出现isPlaying抛出异常.
     */
    public boolean isPlaying() {
        // Returns false without a prepared player or after completion; exceptions from the native
        // isPlaying are logged and count as not playing.
        boolean isPlaying = false;
        if (prepared && mediaPlayer != null) {
            try {
                if (isCompleted()) {
                    isPlaying = false;
                } else {
                    isPlaying = mediaPlayer.isPlaying();
                }
            } catch (Throwable error) {
                Log.w(LOG_TAG, error);
            }
        }
        return isActiveState() && isPlaying;
    }

    public boolean isCompleted() {
        return state == 5;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPaused() {
        return isActiveState() && state == 4;
    }

    public boolean isBufferReady() {
        return bufferReady;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getPlayCount() {
        return mediaPlayer != null ? playCount.get() : 0;
    }
}
