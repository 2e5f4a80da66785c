/*
 * Hosts a VideoPlayer on a SurfaceView: the surface is handed to the player as it is created or
 * destroyed, the view sizes itself from the video, and listeners and queries are passed through to
 * the player. setDataSource resets the static progress values, first tries to take over the player
 * parked in PlayerHolder, otherwise creates or rebinds a player, replays every stored listener and
 * calls play. The player calls back onStart, onStop, onCompletion and onVideoSizeChanged. onStart
 * runs a Timer that samples the position off the main thread, keeps it in static fields and posts
 * it to the main-thread handler for the progress listener. A start asked for before a surface
 * exists is kept in pendingStart and retried from surfaceCreated.
 */
package com.renvozo.meipaimv.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.renvozo.chaos.dispatch.CacheConfig;
import com.renvozo.chaos.player.VideoSource;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.util.DateTimeUtils;
import com.renvozo.meipaimv.util.UrlUtils;
import com.renvozo.mtplayer.MTMediaPlayer2;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerSurfaceView extends SurfaceView implements MediaPlayerListener {

    private static final String TAG = MediaPlayerSurfaceView.class.getSimpleName();
    /**
     * The progress timer first fires after progressDelayMs and then repeats every
     * progressIntervalMs, both in milliseconds.
     */
    private static int progressIntervalMs = 500;
    private static int progressDelayMs = 500;
    /**
     * Static, so the last sampled position, duration and percentage are shared by every instance
     * and read through getLastCurrentInfo and getLastProgress; setDataSource and onStop put them
     * back to 0.
     */
    private static int lastPosition = 0;
    private static int lastDuration = 0;
    private static int lastProgress = 0;
    /**
     * Holds the application context rather than the constructor's, and is only used to measure the
     * screen in applyLayout.
     */
    private Context context;
    /**
     * Set to the video's own size in applyLayout and passed to setFixedSize, so the surface buffer
     * keeps the video resolution while the view itself is scaled.
     */
    private int fixedHeight;
    private int fixedWidth;
    /**
     * Created in setDataSource, taken over from PlayerHolder, or null after onStop or release;
     * every delegating method checks it for null.
     */
    private VideoPlayer mediaPlayer;
    /**
     * This and the listener fields below are kept so bindListeners can push them again whenever
     * the player instance changes.
     */
    private CacheConfig dispatchCallBack;
    private DownloadProgressListener downloadProgressListener;
    private MTMediaPlayer2.OnCompletionListener completionListener;
    private MTMediaPlayer2.OnErrorListener errorListener;
    private NewMediaListener newMediaListener;
    private PlayProgressListener playProgressListener;
    private MTMediaPlayer2.OnPreparedListener preparedListener;
    private ReleaseListener releaseListener;
    private MTMediaPlayer2.OnSeekCompleteListener seekCompleteListener;
    private StartPlayListener startPlayListener;
    private int videoHeight;
    private int videoWidth;
    /**
     * Read by applyLayout; the constructors set 1, which takes the fit-inside branch.
     */
    private int videoLayoutMode;
    /**
     * When targetWidth or targetHeight is zero or negative, applyLayout lays out against the
     * screen size instead.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Set when a start must wait for a surface; cleared by canStartPlayback when the player is not
     * ready, or after the delayed refresh in startIfReady.
     */
    private boolean pendingStart = false;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed, so null means there is nowhere to
     * render yet.
     */
    private SurfaceHolder surfaceHolder = null;
    private Timer progressTimer = null;
    private final int progressMessage = 3;
    // Delivers progress updates from the timer thread on the main thread.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the percentage and arg2 the position in milliseconds, as packed by
            // reportProgress.
            if (msg.what == progressMessage) {
                dispatchProgress(msg.arg1, msg.arg2);
            }
        }
    };
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        }

        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            if (holder != null) {
                try {
                    // Paints the new surface black so it shows no leftover content before the
                    // first video frame arrives.
                    Canvas canvas = holder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.BLACK);
                    }
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A player bound before the surface existed only gets its surface here.
            if (mediaPlayer != null) {
                mediaPlayer.setSurfaceHolder(surfaceHolder);
            }
            // Retries a start that startIfReady deferred because there was no surface.
            if (pendingStart) {
                startIfReady();
            }
        }


        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            // Detaching stops the player from rendering into a surface that no longer exists.
            surfaceHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.setSurfaceHolder(null);
            }
        }
    };

    /**
     * Reads the size through the Display methods getRawWidth and getRawHeight found by reflection;
     * if either lookup or call fails, it falls back to the resources' display metrics.
     */
    private static Pair<Integer, Integer> getRawScreenSize(Context context) {
        Pair<Integer, Integer> screenSize;
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Integer realWidth = (Integer) mGetRawW.invoke(display);
            Integer realHeight = (Integer) mGetRawH.invoke(display);
            screenSize = new Pair<>(realWidth, realHeight);
        } catch (Exception ex) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenSize = new Pair<>(dm.widthPixels, dm.heightPixels);
        }
        return screenSize;
    }

    /**
     * All three constructors use the application context, set layout mode 1 and register the
     * surface callback through initSurface.
     */
    public MediaPlayerSurfaceView(Context ctx) {
        super(ctx);
        videoLayoutMode = 1;
        context = BaseApplication.getApplication();
        initSurface();
    }

    public MediaPlayerSurfaceView(Context ctx, AttributeSet attrset) {
        super(ctx, attrset);
        videoLayoutMode = 1;
        context = BaseApplication.getApplication();
        initSurface();
    }

    public MediaPlayerSurfaceView(Context ctx, AttributeSet attrset, int defStyle) {
        super(ctx, attrset, defStyle);
        videoLayoutMode = 1;
        context = BaseApplication.getApplication();
        initSurface();
    }

    /**
     * On API 17 and later getRealMetrics gives the full display size; older versions go through
     * the reflection path.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getRealScreenSize(context);
        }
        return getRawScreenSize(context);
    }

    /**
     * Forwards to the static VideoPlayer.setPreSeek; onStop clears it again with 0 and null.
     */
    public static void logPlayerEvent(long currentTimeMillis, String str) {
        VideoPlayer.setPreSeek(currentTimeMillis, str);
    }

    /**
     * Returns null for a null or empty key or when MD5 is unavailable. Each digest byte becomes
     * two lowercase hex digits, high nibble first, so the result is 32 characters; the & 0xF masks
     * sign extension, e.g. byte -1 gives (-1 >> 4) & 0xF = 15 and 15, written "ff".
     */
    public static String md5Hash(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "md5Hash input key is null");
            return null;
        }
        MessageDigest mdInst;
        try {
            mdInst = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        mdInst.update(key.getBytes());
        byte[] md = mdInst.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte aMd : md) {
            hexString.append(Integer.toHexString((aMd >> 4) & 0xF));
            hexString.append(Integer.toHexString((aMd >> 0) & 0xF));
        }
        return hexString.toString();
    }

    @TargetApi(17)
    private static Pair<Integer, Integer> getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return new Pair<>(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Negative positions are clamped to 0 before formatting.
     */
    public static String getLastCurrentInfo() {
        int s = Math.max(lastPosition, 0);
        return DateTimeUtils.formatDuration(s);
    }

    public static int getLastProgress() {
        return lastProgress;
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is nulled and
     * startProgressTimer always builds a new one.
     */
    private void cancelProgressTimer() {
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer.purge();
            this.progressTimer = null;
        }
    }

    /**
     * Cancelling first means repeated onStart calls never leave two timers posting progress.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        this.progressTimer = new Timer("thread-update-progress");
        this.progressTimer.schedule(new TimerTask() {
            public void run() {
                MediaPlayerSurfaceView.this.reportProgress();
            }
        }, (long) progressDelayMs, (long) progressIntervalMs);
    }


    /**
     * Video size starts at 0, so onMeasure relies on the measure specs until the player reports a
     * size.
     */
    private void initSurface() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * Runs on the timer thread and samples only while playing. Catching Throwable keeps one
     * failing sample from ending the Timer thread, which an uncaught exception in a TimerTask
     * would do.
     */
    private void reportProgress() {
        try {
            if (isPlaying() && mediaPlayer != null) {
                int position = (int) mediaPlayer.getCurrentPosition();
                updateProgress(position, (int) mediaPlayer.getDuration());
                // Percentage comes from updateProgress, e.g. position 15000 of duration 60000
                // gives 25.
                int progress = lastProgress;
                Message progressMsg = handler.obtainMessage(progressMessage, progress, position);
                handler.sendMessage(progressMsg);
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }

    /**
     * Start is allowed only while isPrepared, isBuffering or isPlaying holds; otherwise
     * pendingStart is cleared so surfaceCreated will not retry.
     */
    private boolean canStartPlayback() {
        if (!isPrepared() && !isBuffering() && !isPlaying()) {
            pendingStart = false;
            return false;
        }
        return true;
    }

    /**
     * Each setter stores the listener and also hands it to the current player, so this rebinds all
     * of them after the player changes; the play-progress listener stays in the view and is not
     * included.
     */
    public void bindListeners() {
        setOnStartPlayListener(startPlayListener);
        setOnReleaseListener(releaseListener);
        setDownloadProgressListener(downloadProgressListener);
        setOnNewMediaListener(newMediaListener);
        setOnPreparedListener(preparedListener);
        setOnCompletionListener(completionListener);
        setOnErrorListener(errorListener);
        setOnSeekCompleteListener(seekCompleteListener);
    }

    /**
     * Clamps the target to 300 ms before the end, e.g. duration 10000 and request 9900 seeks to
     * 9700, and updates the static progress at once instead of waiting for the next timer tick.
     */
    public void seekTo(long msec) {
        if (mediaPlayer != null && isSeekable()) {
            long duration = mediaPlayer.getDuration();
            if (msec > duration - 300) {
                msec = duration - 300;
            }
            mediaPlayer.seekTo(msec);
            updateProgress((int) msec, (int) duration);
        }
    }

    public void setDataSource(VideoSource source, String bufferKey, PLVideoType sizeType) {
        setDataSource(source, bufferKey, sizeType, true, true);
    }

    /**
     * layout and draw choose whether a relayout and a redraw are requested after playback is
     * started.
     */
    public void setDataSource(VideoSource source, String bufferKey, PLVideoType sizeType, boolean layout, boolean draw) {
        lastPosition = 0;
        lastDuration = 0;
        lastProgress = 0;
        // Must run before the null check: a player still playing this URL becomes mediaPlayer here
        // and is reused instead of a new one.
        restoreFromHolder(source.getOriginalUrl());
        if (mediaPlayer == null) {
            // A new player receives this view as its callback through the constructor and gets the
            // stored cache listener.
            mediaPlayer = new VideoPlayer(this);
            mediaPlayer.setCacheListener(dispatchCallBack);
        } else {
            mediaPlayer.setPlaybackCallback(this);
        }
        bindListeners();
        if (mediaPlayer != null) {
            // The holder may still be null; surfaceCreated passes it to the player later.
            mediaPlayer.setSurfaceHolder(surfaceHolder);
            mediaPlayer.play(source, bufferKey, sizeType);
        }
        if (layout) {
            requestLayout();
        }
        if (draw) {
            invalidate();
        }
    }

    @Override
    public void onVideoSizeChanged(MTMediaPlayer2 mp, int width, int height) {
        // The size is read from mp, not from width and height, which lets restoreFromHolder call
        // this with 0, 0; layout is applied only once both dimensions are non-zero.
        if (mp != null) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                applyLayout();
            }
        }
    }

    public void setDataSource(String videoPath, PLVideoType videoQuality) {
        setDataSource(videoPath, null, videoQuality);
    }

    public void setDataSource(String videoPath, String ranKey, PLVideoType videoQuality) {
        setDataSource(new VideoSource(videoPath, null), ranKey, videoQuality);
    }

    /**
     * Returns true for every message id.
     */
    public boolean canHandle(int messageId) {
        return true;
    }

    // Takes over the held player if it still plays the same source, otherwise stops it.
    public boolean restoreFromHolder(String source) {
        // Both URLs pass through UrlUtils.stripQuery before comparing, and a null source never
        // matches. The player is kept only when it matches and is not idle. PlayerHolder.player is
        // cleared in both cases, so a parked player is taken over or stopped at most once.
        if (PlayerHolder.player != null) {
            boolean isSame = false;
            if (source != null) {
                String sourceFix = UrlUtils.stripQuery(source);
                String playerFix = UrlUtils.stripQuery(PlayerHolder.player.getUrl());
                isSame = sourceFix.equals(playerFix);
            }
            boolean isPlayerReset = PlayerHolder.player.isIdle();
            boolean isKeptAlive = isSame && !isPlayerReset;
            if (isKeptAlive) {
                mediaPlayer = PlayerHolder.player;
                mediaPlayer.setPlaybackCallback(this);
                // Syncs the static progress, restarts sampling and lays out from the player's
                // current video size.
                updateProgress((int) PlayerHolder.player.getCurrentPosition(), (int) PlayerHolder.player.getDuration());
                startProgressTimer();
                onVideoSizeChanged(mediaPlayer.getMediaPlayer(), 0, 0);
            } else {
                PlayerHolder.player.stopPlayback();
            }
            PlayerHolder.player = null;
            return isKeptAlive;
        }
        return false;
    }


    @Override
    public void onStart() {
        startProgressTimer();
    }

    @Override
    public void onStop() {
        // Drops the player reference without calling stopPlayback, and resets the shared progress
        // values.
        VideoPlayer.setPreSeek(0, null);
        cancelProgressTimer();
        lastPosition = 0;
        lastDuration = 0;
        lastProgress = 0;
        mediaPlayer = null;
    }


    @Override
    public void onCompletion() {
        if (playProgressListener != null) {
            if (handler.hasMessages(progressMessage)) {
                handler.removeMessages(progressMessage);
            }
            dispatchProgress(100, 0);
        }
    }

    @Override
    public void onPause() {
    }

    private void updateProgress(int currentPosition, int totalDuration) {
        lastPosition = currentPosition;
        lastDuration = totalDuration;
        // The multiply is done in long to avoid int overflow, and a zero or negative duration or
        // position gives 0 instead of dividing by zero; e.g. 45000 of 180000 gives 25.
        lastProgress = (totalDuration > 0 && currentPosition > 0) ? (int) (((long) currentPosition * 100) / totalDuration) : 0;
    }

    /**
     * Runs on the main thread, from the handler or onCompletion, and clamps the percentage to
     * 0..100.
     */
    private void dispatchProgress(int percentage, int timeMillis) {
        if (playProgressListener != null) {
            if (percentage < 0) {
                percentage = 0;
            }
            if (percentage > 100) {
                percentage = 100;
            }
            playProgressListener.onPlayProgress(percentage, timeMillis);
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start2();
        }
    }

    /**
     * Returns false when there is no player.
     */
    public boolean pause() {
        boolean result = false;
        if (mediaPlayer != null) {
            result = mediaPlayer.pause2();
        }
        return result;
    }

    public int getBufferPercentage() {
        return mediaPlayer != null ? mediaPlayer.getPlayCount() : 0;
    }

    public Bitmap getCurrentFrame() {
        Bitmap bitmapFrame = null;
        // Allocates an ARGB bitmap at the video size for the player to copy the frame into; on
        // failure it is recycled and null returned, on success the caller owns the bitmap.
        if (videoWidth > 0 && videoHeight > 0 && mediaPlayer != null && mediaPlayer.getMediaPlayer() != null) {
            try {
                Bitmap bitmapTmp = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                boolean taken = mediaPlayer.getMediaPlayer().takeScreenShot(bitmapTmp);
                if (!taken && bitmapTmp != null) {
                    bitmapTmp.recycle();
                } else {
                    bitmapFrame = bitmapTmp;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmapFrame;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? (long) mediaPlayer.getCurrentPosition() : 0;
    }

    public String getDataSource() {
        return mediaPlayer != null ? mediaPlayer.getUrl() : null;
    }

    public long getDownloadSpeed() {
        return mediaPlayer != null ? mediaPlayer.getDownloadSpeed() : 0;
    }

    public String getDownloadUrlHostIp() {
        return mediaPlayer != null ? mediaPlayer.getExtraInfo() : "";
    }

    public long getDuration() {
        return mediaPlayer != null ? (long) mediaPlayer.getDuration() : 0;
    }

    public String getHttpServerRetryTimes() {
        return mediaPlayer != null ? mediaPlayer.getDebugInfo() : "";
    }

    public String getProxyDownloadExceptionRecord() {
        return mediaPlayer != null ? mediaPlayer.getSourceTag() : null;
    }

    public boolean getProxyHasGzipData() {
        return mediaPlayer != null && mediaPlayer.isCacheComplete();
    }

    public int[] getProxyRequestCounts() {
        // Returned as {-1, -1} when there is no player.
        int[] stats = new int[]{-1, -1};
        return mediaPlayer != null ? mediaPlayer.getDefaultSize() : stats;
    }

    public long getReadPktSizeCount() {
        return mediaPlayer != null ? mediaPlayer.getReadPacketSize() : 0;
    }

    /**
     * Stops and drops the player; unlike onStop it leaves the timer and the static progress
     * untouched.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stopPlayback();
        }
        mediaPlayer = null;
    }

    /**
     * Also true when there is no player at all.
     */
    public boolean isStopped() {
        return mediaPlayer == null || mediaPlayer.isIdle();
    }

    public boolean isSeekable() {
        return mediaPlayer != null && mediaPlayer.isActiveState();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }


    public boolean isBuffering() {
        return mediaPlayer != null && mediaPlayer.isCompleted();
    }


    public boolean isPrepared() {
        return mediaPlayer != null && mediaPlayer.isPaused();
    }

    /**
     * Only records the request; surfaceCreated acts on it through startIfReady.
     */
    public void requestStart() {
        pendingStart = true;
    }

    // Without a surface the start is deferred until the surface is created.
    public void startIfReady() {
        // Refreshes once now and again 50 ms later on the main looper, skipping the second refresh
        // if the player was dropped meanwhile; pendingStart is cleared only after it, so a
        // surfaceCreated in between calls startIfReady again.
        if (canStartPlayback() && mediaPlayer != null) {
            if (surfaceHolder == null) {
                requestStart();
            } else {
                mediaPlayer.forceRefresh();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.forceRefresh();
                        }
                        pendingStart = false;
                    }
                }, 50L);
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MediaPlayerSurfaceView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaPlayerSurfaceView.class.getName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // View.getDefaultSize uses the video size only for an UNSPECIFIED spec, otherwise the spec
        // size, so the layout params set by applyLayout decide the real size.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    // Mode 0 keeps the video size when it fits, 3 fills and crops, 2 stretches, others fit inside.
    public void applyLayout() {
        int layoutMode = videoLayoutMode;
        ViewGroup.LayoutParams layoutParam = getLayoutParams();
        int screenWidth;
        int screenHeight;
        // Positive targetWidth and targetHeight take precedence over the measured screen.
        if (targetWidth <= 0 || targetHeight <= 0) {
            Pair<Integer, Integer> screenSize = getScreenSize(context);
            screenWidth = screenSize.first;
            screenHeight = screenSize.second;
        } else {
            screenWidth = targetWidth;
            screenHeight = targetHeight;
        }
        float screenRatio = screenWidth / (float) screenHeight;
        // Returns before touching the layout params until the player has reported a size.
        if (videoHeight <= 0 || videoWidth <= 0) {
            return;
        }
        float videoRatioHW = videoWidth / (float) videoHeight;
        fixedWidth = videoWidth;
        fixedHeight = videoHeight;
        // Mode 0 applies only when the video is smaller than the area in both dimensions;
        // otherwise it falls to the fit-inside branch.
        if (layoutMode == 0 && fixedWidth < screenWidth && fixedHeight < screenHeight) {
            layoutParam.width = (int) (videoRatioHW * fixedHeight);
            layoutParam.height = fixedHeight;
        } else if (layoutMode == 3) {
            // E.g. screen 1080x1920 (ratio 0.5625) and video 1280x720 (ratio 1.78): the width
            // becomes 1.78 * 1920 = 3413 and the height 1920, overflowing the screen sideways.
            layoutParam.width = screenRatio > videoRatioHW ? screenWidth : (int) (videoRatioHW * screenHeight);
            layoutParam.height = screenRatio < videoRatioHW ? screenHeight : (int) (screenWidth / videoRatioHW);
        } else {
            boolean isStretch = layoutMode == 2;
            // Same example in mode 1: the screen ratio is smaller, so width 1080 and height 1080 /
            // 1.78 = 607; mode 2 always takes 1080x1920.
            layoutParam.width = (isStretch || screenRatio < videoRatioHW) ? screenWidth : (int) (screenHeight * videoRatioHW);
            layoutParam.height = (isStretch || screenRatio > videoRatioHW) ? screenHeight : (int) (screenWidth / videoRatioHW);
        }
        setLayoutParams(layoutParam);
        if (surfaceHolder != null) {
            // Keeps the surface buffer at the video resolution while the view's layout size scales
            // it.
            surfaceHolder.setFixedSize(fixedWidth, fixedHeight);
        }
    }

    /**
     * This setter and those below store the value and push it to the current player; bindListeners
     * replays them for a later player.
     */
    public void setDispatchCallBack(CacheConfig cacheListener) {
        dispatchCallBack = cacheListener;
        if (mediaPlayer != null) {
            mediaPlayer.setCacheListener(cacheListener);
        }
    }

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setViewUpdater(listener);
        }
    }

    public void setIsNeedLoopingFlag(boolean isLooping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(isLooping);
        }
    }

    public void setOnCompletionListener(MTMediaPlayer2.OnCompletionListener listener) {
        completionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setCompletionListener(listener);
        }
    }

    public void setOnErrorListener(MTMediaPlayer2.OnErrorListener listener) {
        errorListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setErrorListener(listener);
        }
    }

    public void setOnNewMediaListener(NewMediaListener listener) {
        newMediaListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setViewCallback(listener);
        }
    }

    /**
     * Kept only in the view; the handler and onCompletion call it directly.
     */
    public void setOnPlayProgressListener(PlayProgressListener listener) {
        playProgressListener = listener;
    }

    public void setOnPreparedListener(MTMediaPlayer2.OnPreparedListener listener) {
        preparedListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setPreparedListener(listener);
        }
    }

    public void setOnReleaseListener(ReleaseListener listener) {
        releaseListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setSurfaceListener(listener);
        }
    }

    public void setOnSeekCompleteListener(MTMediaPlayer2.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setSeekCompleteCallback(listener);
        }
    }

    public void setOnStartPlayListener(StartPlayListener listener) {
        startPlayListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setPlayerCallback(listener);
        }
    }

    /**
     * Resets the target area so the screen size is used, then lays out at once.
     */
    public void setVideoLayout(int viewType) {
        videoLayoutMode = viewType;
        targetHeight = -1;
        targetWidth = -1;
        applyLayout();
    }

    public void setVolume(float leftVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume);
        }
    }

    /**
     * Passed to the player through setViewUpdater.
     */
    public interface DownloadProgressListener {
        void onDownloadProgress(int percent, float speedReal, boolean reconnect);

        void onPlayStart();
    }

    public interface NewMediaListener {
        void onNewMedia();
    }

    /**
     * Receives the clamped percentage and the position in milliseconds; on completion it gets 100
     * and 0.
     */
    public interface PlayProgressListener {
        void onPlayProgress(int percentage, int timeMillis);
    }

    /**
     * Declares no methods; it is handed to the player through setSurfaceListener.
     */
    public interface ReleaseListener {
    }
}
