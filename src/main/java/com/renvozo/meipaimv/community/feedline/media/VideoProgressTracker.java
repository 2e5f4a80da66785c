/*
 * Polls a weakly held VideoPlayer from one background thread, first after 500 ms and then every
 * intervalMs, and turns each reading into a message on the main looper. handleMessage clamps the
 * percent to 0–100 and passes it with the position to a weakly held PlayProgressListener, so
 * listener calls run on the main thread. start and stop bracket the polling, and readings reach a
 * listener only after setPlayer and setListener have been called.
 */
package com.renvozo.meipaimv.community.feedline.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.player.MediaPlayerSurfaceView;
import com.renvozo.meipaimv.player.VideoPlayer;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Track the video progress info in little time interval.
 *
 */
public class VideoProgressTracker extends Handler implements Runnable {

    /**
     * Shared between the polling thread and the caller's thread, hence volatile.
     */
    private volatile boolean stopped = false;

    private static ProgressThreadFactory threadFactory = new ProgressThreadFactory();
    private WeakReference<MediaPlayerSurfaceView.PlayProgressListener> listenerRef;
    private int intervalMs = 500;
    private ScheduledThreadPoolExecutor executor;
    private volatile int progress = 0;
    private volatile int percent = 0;
    private volatile int duration = 0;

    @Nullable
    private WeakReference<VideoPlayer> playerRef;

    public VideoProgressTracker() {
        super(Looper.getMainLooper());
    }

    private void updatePercent(int pos, int duration) {
        // Computed in long so pos*100 cannot overflow int; 15000 of 60000 gives 25, and a zero
        // duration or position gives 0.
        this.percent = duration > 0 && pos > 0 ? (int) (pos * 100L / duration) : 0;
    }

    public int getProgress() {
        return progress;
    }

    private boolean isPlaying(VideoPlayer player) {
        return player != null && player.isPlaying();
    }

    public void setListener(@Nullable MediaPlayerSurfaceView.PlayProgressListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Only a non-null player that differs from the held one replaces it; passing null never clears
     * it.
     */
    public void setPlayer(@Nullable VideoPlayer player) {
        if (playerRef == null) {
            if (player != null) {
                playerRef = new WeakReference<>(player);
            }
        } else {
            VideoPlayer p = playerRef.get();
            if (player != null && p != player) {
                playerRef = new WeakReference<>(player);
            }
        }
    }

    public int getPercent() {
        return percent;
    }

    /**
     * A shut-down executor is replaced; each call schedules one more periodic task, so repeated
     * calls without stop add tasks that poll side by side.
     */
    public void start() {
        this.stopped = false;
        if (executor == null || executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        executor.scheduleAtFixedRate(this, 500, intervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * With the default executor policy, shutdown also ends the periodic task; queued messages are
     * dropped and the readings zeroed.
     */
    public void stop() {
        this.stopped = true;
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        this.removeCallbacksAndMessages(null);
        percent = 0;
        progress = 0;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int percent = msg.arg1;
        int progress = msg.arg2;
        if (listenerRef != null) {
            int p;
            // A message posted just before stop still reaches the listener, but as zeros.
            if (stopped) {
                this.percent = 0;
                this.progress = 0;
                p = 0;
                progress = 0;
            } else if (percent < 0) {
                p = 0;
            } else if (percent > 100) {
                p = 100;
            } else {
                p = percent;
            }
            MediaPlayerSurfaceView.PlayProgressListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPlayProgress(p, progress);
            }
        }
    }

    @Override
    public void run() {
        if (this.stopped || playerRef == null) {
            return;
        }

        VideoPlayer player = playerRef.get();
        // Once the player is garbage-collected polling stops itself; while it is paused nothing is
        // posted, so the listener keeps the last value.
        if (player == null) {
            this.stopped = true;
            this.stop();
        } else if (isPlaying(player)) {
            progress = (int) player.getCurrentPosition();
            duration = (int) player.getDuration();
            updatePercent(progress, duration);
            this.obtainMessage(0, percent, progress).sendToTarget();
        }
    }

    private static class ProgressThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "VideoProgress");
        }
    }

}
