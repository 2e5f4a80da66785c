/*
 * Shows a VideoPlayer's frames on a TextureView and sizes the view from the video dimensions and a
 * target area or the screen size. setDataSource first tries to adopt a player parked in the static
 * PlayerHolder.player slot by detachPlayer, and otherwise creates a VideoPlayer (or keeps the one
 * already bound). It then reapplies the stored listeners and starts playback on the current
 * Surface. The texture listener creates the Surface when the texture becomes available, hands it
 * to the player, finishes any start that was waiting and restarts the progress tracker; on destroy
 * it detaches and releases the Surface. Each listener setter stores its listener and forwards it
 * only if a player exists, so bindListeners can reapply all of them to a new or adopted player.
 */
package com.renvozo.meipaimv.community.feedline.player.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.renvozo.chaos.dispatch.CacheConfig;
import com.renvozo.chaos.player.VideoSource;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.feedline.media.VideoProgressTracker;
import com.renvozo.meipaimv.player.MediaPlayerSurfaceView;
import com.renvozo.meipaimv.player.MediaPlayerListener;
import com.renvozo.meipaimv.player.PLVideoType;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.player.StartPlayListener;
import com.renvozo.meipaimv.player.VideoPlayer;
import com.renvozo.meipaimv.util.UrlUtils;
import com.renvozo.mtplayer.MTMediaPlayer2;

import java.lang.reflect.Method;

public class VideoPlayerTextureView extends TextureView implements MediaPlayerListener {
    /**
     * Set in init to the application object rather than the constructor's context; used only to
     * measure the screen in updateLayout.
     */
    private Context context;
    /**
     * Together with targetWidth, the area used by updateLayout when both are above zero;
     * setVideoLayout sets both to -1 so the screen size is used instead.
     */
    private int targetHeight;
    private int targetWidth;
    /**
     * Read from the media player in onVideoSizeChanged and 0 until then; onMeasure uses these as
     * default sizes and updateLayout skips work while either is 0.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    private int displayVideoWidth;
    private int displayVideoHeight;
    /**
     * Set by startPlayback or setPlayWhenReady; onSurfaceTextureAvailable calls resumePlayback
     * while it is true, and the delayed refresh or a failed hasActiveState clears it.
     */
    private boolean pendingStart = false;
    private VideoPlayer player; // 播放器
    private Surface surface;
    /**
     * updateLayout treats 0, 2 and 3 specially; 1 is the default and any other value falls into
     * the aspect-fit branch.
     */
    private int layoutMode = 1;
    /**
     * Created lazily, only when a progress listener and a player both exist, then reused across
     * surface recreations and restarts.
     */
    private VideoProgressTracker videoProgress;

    /**
     * The listener fields below keep each listener so bindListeners can reapply it whenever the
     * bound player changes.
     */
    private CacheConfig dispatchCallBack;
    private MediaPlayerSurfaceView.PlayProgressListener playProgressListener;
    private StartPlayListener startPlayListener;
    private MediaPlayerSurfaceView.ReleaseListener releaseListener;
    private MediaPlayerSurfaceView.DownloadProgressListener downloadProgressListener;
    private MediaPlayerSurfaceView.NewMediaListener newMediaListener;
    private MTMediaPlayer2.OnPreparedListener preparedListener;
    private MTMediaPlayer2.OnCompletionListener completionListener;
    private MTMediaPlayer2.OnErrorListener errorListener;
    private MTMediaPlayer2.OnSeekCompleteListener seekCompleteListener;
    private MTMediaPlayer2.OnBufferingProgressListener bufferingProgressListener;
    /**
     * Receives every MediaPlayerListener event this view gets from the player, after the view's
     * own handling.
     */
    private MediaPlayerListener playerCallBack;


    /**
     * The context argument goes only to super; init replaces the stored context with the
     * application.
     */
    public VideoPlayerTextureView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * 获取屏幕尺寸
     *
     * @param context 上下文
     * @return the width and height of the screen, in pixels
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        // API 17 and later can read the full physical display through getRealMetrics; older
        // versions go through reflection.
        if (Build.VERSION.SDK_INT >= 17) {
            return getRealScreenSize(context);
        } else {
            return getRawScreenSize(context);
        }
    }

    // include navagation bar
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Pair<Integer, Integer> getRawScreenSize(Context context) {
        try {
            int width;
            int height;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            width = (Integer) mGetRawW.invoke(display);
            height = (Integer) mGetRawH.invoke(display);
            return new Pair(width, height);
        } catch (Exception e) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return new Pair(dm.widthPixels, dm.heightPixels);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Pair<Integer, Integer> getRealScreenSize(Context context) {
        int width, height;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        return new Pair(width, height);
    }


    private void init() {
        context = BaseApplication.getApplication();
        setupSurfaceListener();
        videoWidth = 0;
        videoHeight = 0;
    }

    private void setupSurfaceListener() {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Each available texture gets a fresh Surface; setDataSource and reusePlayer also
                // read this field, so a player bound later still renders here.
                surface = new Surface(surfaceTexture);
                if (player != null) {
                    player.setSurface(surface);
                }
                // A start requested before the texture existed is finished now, because
                // resumePlayback takes its refresh path once the surface is set.
                if (pendingStart) {
                    resumePlayback();
                }

                // A new tracker is made only while the player reports isPlaying through
                // isPlayerReady; an existing tracker is reused and restarted below regardless.
                if (playProgressListener != null
                        && isPlayerReady()
                        && videoProgress == null
                        && player != null) {
                    videoProgress = new VideoProgressTracker();
                }

                if (videoProgress != null) {
                    videoProgress.setPlayer(player);
                    videoProgress.setListener(playProgressListener);
                    videoProgress.start();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is detached before the Surface is released, and the field is nulled
                // so later binds pass null until a new texture arrives. Returning true lets the
                // TextureView release the SurfaceTexture itself.
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                }
                surface = null;

                if (videoProgress != null) {
                    videoProgress.stop();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    /**
     * True when the player reports isPaused, isCompleted or isPlaying. In any other state, or with
     * no player, it also clears pendingStart, so a waiting start is dropped.
     */
    private boolean hasActiveState() {
        boolean isActive = isPlayerIdle() || isPlayerCompleted() || isPlayerReady();
        if (!isActive) {
            pendingStart = false;
        }
        return isActive;
    }

    /**
     * playProgressListener and the CacheConfig callback are not reapplied here; the tracker and
     * setDataSource handle those separately.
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
        setOnBufferingProgressListener(bufferingProgressListener);
    }


    /**
     * Always switches to layout mode 1, unlike setLayoutSize, which takes the mode from the
     * caller.
     */
    public void setTargetSize(int widthValues, int heightValues) {
        targetWidth = widthValues;
        targetHeight = heightValues;
        layoutMode = 1;
        updateLayout();
    }

    public void setLayoutSize(int standard, int widthValues, int heightValues) {
        layoutMode = standard;
        targetWidth = widthValues;
        targetHeight = heightValues;
        updateLayout();
    }

    /**
     * Ignored unless the player reports isActiveState. The target is capped 300 below the
     * duration, so with a duration of 10000 a request for 9900 seeks to 9700.
     */
    public void seekTo(long position) {
        if (player != null) {
            if (isDataSourceReady()) {
                long duration = player.getDuration();
                if (position > duration - 300) {
                    position = duration - 300;
                }
                player.seekTo(position);
            }
        }
    }

    public void setDataSource(VideoSource source, String url, PLVideoType mPLVideoType) {
        setDataSource(source, url, mPLVideoType, true, true);
    }

    /**
     * reusePlayer runs first and may bind a parked player. If nothing is bound, a new VideoPlayer
     * gets the stored cache callback; if this view already had a player, that player is kept and
     * pointed back at this view. Listeners are then rebound, the current Surface (possibly null)
     * attached, and play started.
     */
    public void setDataSource(VideoSource source, String url, PLVideoType mPLVideoType, boolean isStartIgnoreCache, boolean property) {
        reusePlayer(source.getOriginalUrl());
        if (player == null) {
            player = new VideoPlayer(this);
            player.setCacheListener(dispatchCallBack);
        } else {
            player.setPlaybackCallback(this);
        }

        bindListeners();

        if (player != null) {
            player.setSurface(surface);
            player.play(source, url, mPLVideoType);
        }
    }

    /**
     * The width and height arguments are ignored in favour of the player's own getters, which lets
     * reusePlayer pass 0, 0 just to pull the current size. The layout updates only when both
     * values are non-zero.
     */
    @Override
    public void onVideoSizeChanged(
            MTMediaPlayer2 mp, int width, int height) {
        if (mp != null) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                updateLayout();
            }
        }
    }

    /**
     * A player that is not idle is parked in the static slot for another view's reusePlayer. With
     * canReusePlayer true this view keeps its reference as well. Otherwise the reference is
     * dropped, the parked player reset and onStop fired.
     */
    public void detachPlayer(boolean canReusePlayer) {
        if (player != null && !player.isIdle()) {
            PlayerHolder.player = player;

            if (!canReusePlayer) {
                player = null;
                PlayerHolder.player.reset();
                onStop();
            }

        }
    }


    /**
     * A parked player is adopted only if its URL and the given one are equal after
     * UrlUtils.stripQuery and it is not idle. Otherwise it is stopped. Either way the slot is
     * cleared, so a parked player is handed out at most once. The screen stays on only after
     * adoption, and the return value reports whether adoption happened.
     */
    public boolean reusePlayer(String url) {
        boolean result = true;
        if (PlayerHolder.player != null) {
            boolean isFindReuseResult = url != null
                    && UrlUtils.stripQuery(url).equals(UrlUtils.stripQuery(PlayerHolder.player.getUrl()));
            boolean isIdle = PlayerHolder.player.isIdle();
            if (isFindReuseResult && !isIdle) {
                player = PlayerHolder.player;
                player.setSurface(surface);
                player.setPlaybackCallback(this);
                onVideoSizeChanged(player.getMediaPlayer(), 0, 0);
            } else {
                PlayerHolder.player.stopPlayback();
                result = false;
            }

            PlayerHolder.player = null;
        } else {
            result = false;
        }
        setKeepScreenOn(result);
        return result;
    }

    @Override
    public void onStart() {
        // The progress tracker starts before the screen is kept on and the outer callback hears of
        // the start.
        startVideoProgress();
        setKeepScreenOn(true);
        if (playerCallBack != null) {
            playerCallBack.onStart();
        }
    }

    @Override
    public void onPause() {
        if (playerCallBack != null) {
            playerCallBack.onPause();
        }
    }

    @Override
    public void onStop() {
        // Calls the static VideoPlayer.setPreSeek with 0 and null before forwarding the stop.
        VideoPlayer.setPreSeek(0L, null);
        if (playerCallBack != null) {
            playerCallBack.onStop();
        }
    }

    @Override
    public void onCompletion() {
        if (playProgressListener != null) {
            // Completion is reported to the progress listener as the values 100 and 0 before the
            // outer callback runs.
            playProgressListener.onPlayProgress(100, 0);
        }

        if (playerCallBack != null) {
            playerCallBack.onCompletion();
        }
    }


    /**
     * Same as the surface-available path but without the isPlaying check, so onStart can create
     * the tracker as playback begins.
     */
    public void startVideoProgress() {
        if (playProgressListener != null
                && videoProgress == null
                && player != null) {
            videoProgress = new VideoProgressTracker();
        }

        if (videoProgress != null) {
            videoProgress.setPlayer(player);
            videoProgress.setListener(playProgressListener);
            videoProgress.start();
        }
    }


    public void pausePlayer() {
        if (player != null) {
            player.start2();
        }
    }

    /**
     * This and the getters down to getProxyRequestCounts each forward to the one player method in
     * their return, giving 0, null, an empty string, false or {-1, -1} when no player is bound.
     */
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }

    public String getDataSource() {
        return player != null ? player.getUrl() : null;
    }

    public long getDownloadSpeed() {
        return player != null ? player.getDownloadSpeed() : 0L;
    }

    public String getDownloadUrlHostIp() {
        return player != null ? player.getExtraInfo() : "";
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0L;
    }

    public String getHttpServerRetryTimes() {
        return player != null ? player.getDebugInfo() : "";
    }

    public String getProxyDownloadExceptionRecord() {
        return player != null ? player.getSourceTag() : null;
    }


    public boolean getProxyHasGzipData() {
        return player != null ? player.isCacheComplete() : false;
    }


    public int[] getProxyRequestCounts() {
        int[] arr = {-1, -1};
        return player != null ? player.getDefaultSize() : arr;
    }


    /**
     * The last height read in onVideoSizeChanged, even a zero one; 0 before any report.
     */
    public int getVideoHeight() {
        return videoHeight;
    }


    public MediaPlayerListener getVideoPlayerCallBack() {
        return playerCallBack;
    }


    /**
     * Null until startVideoProgress or the surface path has created a tracker.
     */
    public  @Nullable VideoProgressTracker getVideoProgress() {
        return videoProgress;
    }


    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Keeps the screen on only while pause2 returns false; returns pause2's result, or false with
     * no player.
     */
    public boolean updateKeepScreenOn() {
        boolean result = false;
        if (player != null) {
            result = player.pause2();
            setKeepScreenOn(!result);
        }
        return result;
    }

    /**
     * The stored listeners survive, so the next setDataSource rebinds them to its new player. The
     * PlayerHolder slot is left as is.
     */
    public void release() {
        if (player != null) {
            player.stopPlayback();
        }
        player = null;
        setKeepScreenOn(false);
    }

    /**
     * Each state check in this class returns the one player query named in its return. Only this
     * one reports true when no player is bound; all the others report false.
     */
    public boolean isPlayerPaused() {
        return player != null ? player.isIdle() : true;
    }

    public boolean isDataSourceReady() {
        return player != null ? player.isActiveState() : false;
    }

    public boolean isPlayerReady() {
        return player != null ? player.isPlaying() : false;

    }

    public boolean isPlayerCompleted() {
        return player != null ? player.isCompleted() : false;
    }

    public boolean isPlayerError() {
        return player != null ? player.isInitialized() : false;
    }

    public boolean isPlayerIdle() {
        return player != null ? player.isPaused() : false;
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VideoPlayerTextureView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoPlayerTextureView.class.getName());
    }

    /**
     * View.getDefaultSize uses the video size only for an UNSPECIFIED spec and the spec size
     * otherwise, so the real sizing comes from the layout params set in updateLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public boolean isPlayerSeeking() {
        return player != null ? player.isBufferReady() : false;
    }

    public boolean isPlayerBuffering() {
        return player != null ? player.isPreparing() : false;
    }

    public boolean isPlayerSeekable() {
        return player != null ? player.isPrepared() : false;
    }


    /**
     * With no player, only the flag is set, so the start waits for a surface or a later
     * resumePlayback.
     */
    public void startPlayback() {
        pendingStart = true;
        if (player != null) {
            player.forceRefresh();
        }
    }

    /**
     * Also stored so setDataSource can pass it to each newly created player.
     */
    public void setDispatchCallBack(CacheConfig callBack) {
        dispatchCallBack = callBack;
        if (player != null) {
            player.setCacheListener(callBack);
        }
    }

    /**
     * This and the other listener setters store first and then forward to a bound player, so a
     * listener set before setDataSource still reaches the player through bindListeners.
     */
    public void setDownloadProgressListener(MediaPlayerSurfaceView.DownloadProgressListener listener) {
        downloadProgressListener = listener;
        if (player != null) {
            player.setViewUpdater(listener);
        }
    }

    /**
     * Not stored, so it applies only to the player bound now and is lost when another player is
     * created or adopted.
     */
    public void setIsNeedLoopingFlag(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setOnBufferingProgressListener(MTMediaPlayer2.OnBufferingProgressListener listener) {
        bufferingProgressListener = listener;
        if (player != null) {
            player.setBufferingUpdateCallback(listener);
        }
    }

    public void setOnCompletionListener(MTMediaPlayer2.OnCompletionListener listener) {
        completionListener = listener;
        if (player != null) {
            player.setCompletionListener(listener);
        }
    }

    public void setOnErrorListener(MTMediaPlayer2.OnErrorListener listener) {
        errorListener = listener;
        if (player != null) {
            player.setErrorListener(listener);
        }
    }

    public void setOnNewMediaListener(MediaPlayerSurfaceView.NewMediaListener listener) {
        newMediaListener = listener;
        if (player != null) {
            player.setViewCallback(listener);
        }
    }

    /**
     * Only stored; the tracker picks it up the next time startVideoProgress or the surface path
     * starts it.
     */
    public void setOnPlayProgressListener(MediaPlayerSurfaceView.PlayProgressListener listener) {
        playProgressListener = listener;
    }

    public void setOnPreparedListener(MTMediaPlayer2.OnPreparedListener listener) {
        preparedListener = listener;
        if (player != null) {
            player.setPreparedListener(listener);
        }
    }

    public void setOnReleaseListener(MediaPlayerSurfaceView.ReleaseListener listener) {
        releaseListener = listener;
        if (player != null) {
            player.setSurfaceListener(listener);
        }
    }

    public void setOnSeekCompleteListener(MTMediaPlayer2.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
        if (player != null) {
            player.setSeekCompleteCallback(listener);
        }
    }

    public void setOnStartPlayListener(StartPlayListener listener) {
        startPlayListener = listener;
        if (player != null) {
            player.setPlayerCallback(listener);
        }
    }

    public void setVideoLayout(int mode) {
        layoutMode = mode;
        targetWidth = -1;
        targetHeight = -1;
        updateLayout();
    }

    public void setVideoPlayerCallBack(MediaPlayerListener callBack) {
        playerCallBack = callBack;
    }

    /**
     * Like looping, the volume is not stored and affects only the currently bound player.
     */
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }


    public void resumePlayback() {
        // Without a Surface this falls back to startPlayback, so onSurfaceTextureAvailable
        // finishes the start later. With one it refreshes now and again 50 ms later on the view's
        // handler, and only that second refresh clears pendingStart.
        if (hasActiveState() && player != null) {
            if (surface == null) {
                startPlayback();
            } else {
                player.forceRefresh();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            player.forceRefresh();
                        }
                        pendingStart = false;
                    }
                }, 50);
            }
        }
    }

    public void updateLayout() {
        final int mode = layoutMode;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        Pair<Integer, Integer> displaySize;
        // The target area wins only when both sides are positive; otherwise the real or raw screen
        // size is used.
        if (targetWidth > 0 && targetHeight > 0) {
            displaySize = new Pair<>(targetWidth, targetHeight);
        } else {
            displaySize = getScreenSize(context);
        }

        int screenWidth = displaySize.first;
        int screenHeight = displaySize.second;
        float displayRatio = screenWidth / (screenHeight * 1.0F);
        // Nothing changes until the video size is known, so calls made before onVideoSizeChanged
        // leave the layout params alone.
        if (videoHeight > 0 && videoWidth > 0) {
            float videoRatio = videoWidth / (videoHeight * 1.0F);
            displayVideoWidth = videoWidth;
            displayVideoHeight = videoHeight;
            // Mode 0 shows the video at its own size, with the width rebuilt from height times
            // ratio, but only when it fits inside the area on both sides.
            if (mode == 0 && displayVideoWidth < screenWidth && displayVideoHeight < screenHeight) {
                layoutParams.width = (int) (displayVideoHeight * videoRatio);
                layoutParams.height = displayVideoHeight;
            } else if (mode == 3) {
                // Mode 3 covers the area and lets one side overflow. For a 1080x1920 area (ratio
                // 0.5625) and a 1920x1080 video (ratio 1.7778), the width is 1920 * 1.7778 = 3413
                // and the height is 1920.
                layoutParams.width = displayRatio > videoRatio ? screenWidth : (int) (screenHeight * videoRatio);
                layoutParams.height = displayRatio < videoRatio ? screenHeight : (int) (screenWidth / videoRatio);
            } else {
                // mode 2 stretches to the whole area, other modes keep the video's aspect ratio
                boolean full = mode == 2;
                // In the default fit, the same 1080x1920 area and 1920x1080 video give a width of
                // 1080, because the display ratio is smaller, and a height of 1080 / 1.7778 = 607.
                // Mode 2 gives 1080x1920.
                layoutParams.width = !full && !(displayRatio < videoRatio) ? (int) (screenHeight * videoRatio) : screenWidth;
                layoutParams.height = !full && !(displayRatio > videoRatio) ? (int) (screenWidth / videoRatio) : screenHeight;
            }
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Whether a start waits for the surface; false drops a start still waiting.
     */
    public void setPlayWhenReady(boolean play) {
        // A true value makes the next onSurfaceTextureAvailable call resumePlayback.
        pendingStart = play;
    }

    public boolean isPlayerInitialized() {

        // Returns the player's isBuffering result, or false with no player.
        return player != null ? player.isBuffering() : false;
    }


}
