/*
 * Hosts one feed video in a ConstraintLayout that stacks a texture-based player, a cover image and
 * a play button, and drives playback of a single MediaBean. updateMedia or prepare binds the bean,
 * its video path and its cover. startPlayback then either reuses the player's current source or
 * builds a new proxied source through startPlayRequest. The player reports back to this view
 * through its prepared, start, progress, download, completion, error and release callbacks. The
 * view keeps the volatile playState, the cover and button visibility and the buffering indicator
 * up to date, and passes each event on to its registered listener lists. The PlayerHost methods at
 * the end map onto the same start, pause, stop and reset paths, and keepPlaying reattaches to a
 * player that can reuse the same path.
 */
package com.renvozo.meipaimv.community.feedline.media.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.renvozo.chaos.player.VideoSource;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.features.like.LikeViewsListener;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.media.BufferController;
import com.renvozo.meipaimv.community.feedline.media.HeaderEncoder;
import com.renvozo.meipaimv.community.feedline.media.callback.BufferingListener;
import com.renvozo.meipaimv.community.feedline.media.callback.MediaVisibilityListener;
import com.renvozo.meipaimv.community.feedline.media.callback.NetworkMessageListener;
import com.renvozo.meipaimv.community.feedline.media.callback.PlaybackControl;
import com.renvozo.meipaimv.community.feedline.media.callback.RestoreListener;
import com.renvozo.meipaimv.community.feedline.player.core.VideoPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.utils.MediaCompat;
import com.renvozo.meipaimv.community.mediadetail2.section.media.cover.CoverLoader;
import com.renvozo.meipaimv.community.mediadetail2.statistics.PlayStatisticsUploader;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.community.widget.MPVideoView;
import com.renvozo.meipaimv.community.widget.VideoBufferAnimView;
import com.renvozo.meipaimv.community.widget.ViewFilter;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.player.MediaPlayerListener;
import com.renvozo.meipaimv.player.MediaPlayerSurfaceView;
import com.renvozo.meipaimv.player.PLVideoType;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.player.StartPlayListener;
import com.renvozo.meipaimv.player.VideoPlayer;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.CacheManager;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.meipaimv.util.ViewIdUtils;
import com.renvozo.mtplayer.MTMediaPlayer2;
import com.renvozo.mtplayer.MediaPlayerCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the host and the sole callback target of its VideoPlayerTextureView: every listener the
 * player accepts is bound to this instance by bindPlayerListeners.
 */
public class MediaPlayerTextureView extends ConstraintLayout implements View.OnClickListener,
        com.renvozo.meipaimv.community.feedline.media.BufferController.BufferListener,
        MediaPlayerSurfaceView.DownloadProgressListener,
        MediaPlayerSurfaceView.NewMediaListener,
        MediaPlayerSurfaceView.PlayProgressListener,
        MediaPlayerSurfaceView.ReleaseListener,
        PlayerHost,
        StartPlayListener,
        MediaPlayerCore.OnCompletionListener,
        MediaPlayerCore.OnErrorListener,
        MediaPlayerCore.OnPreparedListener {

    /**
     * Used both as the log tag and as the view's own tag, which the constructor sets.
     */
    private static final String TAG = "MusicalShowVideoView";
    /**
     * The only message the main-thread handler acts on; startPlayback posts it with a 30 delay,
     * and a full resetPlayer removes it again.
     */
    private static final int WHAT_HIDE_COVER = 1;
    /**
     * Values for playState, which starts as STATE_STOPPED; isStarted treats every state other than
     * STATE_STOPPED as started.
     */
    private static final int STATE_PLAYING = 1;
    private static final int STATE_STOPPED = 2;
    private static final int STATE_PAUSED = 3;
    /**
     * Values for videoMode, switched by setVideoModeSpecial and resetVideoMode and read only
     * through getVideoMode.
     */
    private static final int VIDEO_MODE_DEFAULT = 0;
    private static final int VIDEO_MODE_SPECIAL = 2;
    /**
     * Base edge length of the square play button in pixels; the actual size is this value times
     * playButtonScale, truncated to int.
     */
    private final int playButtonSize;

    private MediaBean mediaBean;
    private String videoPath;
    /**
     * Reused on every buildProxyUrl call, so each call overwrites the same two keys instead of
     * adding new ones.
     */
    private Map<String, String> headers = new HashMap<>();
    private VideoPlayerTextureView videoPlayer;
    /**
     * This list and the four below start as null and are created on the first add; a null list
     * means no listener has been registered, and the add methods reject null and duplicate
     * listeners.
     */
    private List<MediaPlayerSurfaceView.PlayProgressListener> surfaceListeners;
    private List<MTMediaPlayer2.OnCompletionListener> playerCallbacks;
    private List<RestoreListener> prepareListeners;
    private List<StartPlayListener> playStateListeners;
    private List<MediaPlayerListener> videoPlayerCallbacks;
    private ImageView coverView;
    /**
     * Set from the screen state in onPrepared and from data-source readiness in keepPlaying;
     * cleared by resetPlayer and onError. isPrepared returns it, and startPlayRequest shows
     * buffering only while it is false.
     */
    private boolean playing;
    private boolean hasError;
    /**
     * Set by onClick when a tap pauses or stops playback, cleared by startPlayback, and reported
     * as isPausedByUser.
     */
    private boolean clickPaused;
    private int videoMode = VIDEO_MODE_DEFAULT;
    /**
     * Volatile so a state written by a player callback on another thread is seen by readers such
     * as isStarted.
     */
    private volatile int playState = STATE_STOPPED;
    /**
     * Keeps at most one low-storage dialog open for error 900; cleared when the dialog is
     * dismissed or when showing it throws.
     */
    private boolean sdcardWarningShown = false;
    private boolean looping;
    /**
     * Incremented once per completion and zeroed by updateMedia and by a full reset;
     * reportPlayStatistics uses it to count whole plays.
     */
    private int playCount = 0;
    private Window window;
    /**
     * Last buffer percentage accepted by onPlayProgress; a full reset zeroes it after the
     * statistics are reported.
     */
    int bufferPercent = 0;
    private int currentTime = 0;
    private ImageView playButton;
    private float playButtonScale = 1f;
    private ViewFilter playListener;
    private MediaVisibilityListener playButtonClickListener;
    /**
     * Watch window timestamps; -1 means unset. startPlayRequest sets startTime, and the first
     * non-user onStartPlay sets endTime.
     */
    private long startTime = -1L;
    private long endTime = -1L;
    private MediaDoubleClickObserver actionHandler;
    /**
     * Result of the last accepted click; isClickThrottled compares new clicks against it.
     */
    private long lastClickTime;
    private StartPlayListener startPlayListener;
    private NetworkMessageListener networkMessageListener;
    private MPVideoView.PreparedListener preparedListener;
    /**
     * Built during field initialisation with this view as its BufferListener, so it exists before
     * the constructor body runs.
     */
    private BufferController bufferHelper = new BufferController(this);
    private VideoBufferAnimView bufferAnimView;
    /**
     * Runs on the main looper so the cover can be hidden from any thread; a full resetPlayer
     * removes all pending messages, which cancels a cover hide that is still queued.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_HIDE_COVER:
                    if (coverView != null) {
                        coverView.setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sent with each statistics event; set through setIsFromScroll or setAutoPlayed.
     */
    private boolean isFromScroll;
    private int statisticsPlayFrom;
    /**
     * Time from startPlayRequest to the first non-user start, reported as the watch duration.
     */
    private long watchDuration;

    /**
     * ensurePlayerView runs here, before any bean or window has been set, so the player's first
     * size comes from MediaViewSizeInfo.build with null arguments. keepPlaying and
     * setVideoLayoutSize can size it again later.
     */
    public MediaPlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag(TAG);
        ensurePlayerView();
        setOnClickListener(this);
        playButtonSize = context.getResources()
                .getDimensionPixelSize(R.dimen.media_detail_play_button_size);
    }

    /**
     * Called only when the player object is first created. It forwards the player's lifecycle to
     * videoPlayerCallbacks, with start and stop going through the dispatch helpers.
     */
    private void initPlayerCallback() {
        videoPlayer.setVideoPlayerCallBack(new MediaPlayerListener() {
            @Override
            public void onStart() {
                dispatchPlayStarted();
            }

            @Override
            public void onPause() {
                if (videoPlayerCallbacks != null) {
                    for (MediaPlayerListener playerListener : videoPlayerCallbacks) {
                        playerListener.onPause();
                    }
                }
            }

            @Override
            public void onStop() {
                dispatchPlayStopped();
            }

            @Override
            public void onCompletion() {
                if (videoPlayerCallbacks != null) {
                    for (MediaPlayerListener playerListener : videoPlayerCallbacks) {
                        playerListener.onCompletion();
                    }
                }
            }

            @Override
            public void onVideoSizeChanged(MTMediaPlayer2 mp, int width, int height) {
                if (videoPlayerCallbacks != null) {
                    for (MediaPlayerListener playerListener : videoPlayerCallbacks) {
                        playerListener.onVideoSizeChanged(mp, width, height);
                    }
                }
            }
        });
    }

    /**
     * Creates the player once and adds it again whenever it has no parent. Each add gives it a
     * fresh view id, and ensurePlayButton reads that id when it constrains the button, so the
     * player must be added before the button.
     */
    private void ensurePlayerView() {
        if (videoPlayer == null || videoPlayer.getParent() == null) {
            if (videoPlayer == null) {
                videoPlayer = new VideoPlayerTextureView(getContext());
                videoPlayer.setIsNeedLoopingFlag(looping);
                initPlayerCallback();
            }
            videoPlayer.setId(ViewIdUtils.generateId());
            MediaCompat.MediaViewSizeInfo sizeInfo = MediaCompat.MediaViewSizeInfo.build(mediaBean,
                    window);
            LayoutParams layoutParams;
            // A videoSize of 2 lets the player wrap its height; every other value pins the height
            // to scaledHeight. A width of 0 with both side edges constrained fills the space
            // between the parent's edges.
            switch (sizeInfo.videoSize) {
                case 2:
                    layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    break;
                default:
                    layoutParams = new LayoutParams(0, sizeInfo.scaledHeight);
                    break;
            }
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.leftToLeft = LayoutParams.PARENT_ID;
            layoutParams.rightToRight = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            // Index 0 places the player beneath the cover and the play button, which are appended
            // at the end.
            addView(videoPlayer, 0, layoutParams);

            // The player is also given the scaled target size from the same size info, apart from
            // its layout params.
            videoPlayer.setTargetSize(sizeInfo.scaledWidth,
                    sizeInfo.scaledHeight);

            // Rebinds all callbacks on every add, so a player that was moved away and back reports
            // to this view again.
            bindPlayerListeners();
        }
    }

    /**
     * Extras are the view's keyed tags.
     */
    @Override
    public Object getExtra(int key) {
        return getTag(key);
    }

    /**
     * Only a start that the user did not trigger closes the watch window, and only once per
     * startTime. For example, startTime 10000 and a start at 12500 give watchDuration 2500; later
     * starts leave it unchanged until resetTimes.
     */
    @Override
    public void onStartPlay(boolean fromUser) {
        if (!fromUser) {
            if (startTime > 0 && endTime < 0) {
                endTime = System.currentTimeMillis();
                watchDuration = endTime - startTime;
            }
        }
        if (coverView != null) {
            coverView.setVisibility(GONE);
        }
        updatePlayButtonVisibility(GONE);
        if (startPlayListener != null) {
            startPlayListener.onStartPlay(fromUser);
        }
        notifyPlayStateListeners(fromUser);
    }

    /**
     * Sends nothing unless the bean, its id and its duration are all non-null. progress counts
     * whole plays plus the buffered fraction. For example, playCount 2 with bufferPercent 40 gives
     * 2.4. At 100 percent one play is subtracted so the full buffer is not counted twice:
     * playCount 3 gives 2 + 1.0 = 3.0, and playCount 0 gives max(0, -1) + 1.0 = 1.0.
     */
    public void reportPlayStatistics() {
        if (mediaBean != null) {
            Long id = mediaBean.getId();
            if (id != null) {
                Integer duration = mediaBean.getTime();
                if (duration != null) {
                    float progress = Math.max(0, bufferPercent == 100 ? (playCount - 1) : playCount)
                            + bufferPercent / 100f;
                    PlayStatisticsUploader.PlayStatsEvent event = new PlayStatisticsUploader.PlayStatsEvent(id,
                            duration,
                            progress,
                            watchDuration,
                            statisticsPlayFrom,
                            isFromScroll);
                    PlayStatisticsUploader.getInstance().report(event);
                }
            }
        }
    }

    /**
     * Registers this view for all seven player callbacks; it is called when the player is added,
     * from keepPlaying and from refreshPlayer, and does nothing while there is no player.
     */
    private void bindPlayerListeners() {
        if (videoPlayer != null) {
            videoPlayer.setOnPreparedListener(this);
            videoPlayer.setOnStartPlayListener(this);
            videoPlayer.setOnPlayProgressListener(this);
            videoPlayer.setOnCompletionListener(this);
            videoPlayer.setOnErrorListener(this);
            videoPlayer.setDownloadProgressListener(this);
            videoPlayer.setOnReleaseListener(this);
        }
    }

    /**
     * Tells every MediaPlayerListener that playback started; used by the player's start callback,
     * by startPlayback and by onPlayerActiveChanged.
     */
    private void dispatchPlayStarted() {
        if (videoPlayerCallbacks != null
                && !videoPlayerCallbacks.isEmpty()) {
            for (MediaPlayerListener playerListener : videoPlayerCallbacks) {
                playerListener.onStart();
            }
        }
    }

    private void dispatchPlayResumed() {
        if (videoPlayerCallbacks != null
                && !videoPlayerCallbacks.isEmpty()) {
            for (MediaPlayerListener playerListener : videoPlayerCallbacks) {
                playerListener.onStart();
            }
        }
    }

    private void dispatchPlayStopped() {
        if (videoPlayerCallbacks != null
                && !videoPlayerCallbacks.isEmpty()) {
            for (MediaPlayerListener playerListener : videoPlayerCallbacks) {
                playerListener.onStop();
            }
        }
    }

    /**
     * Tells restore listeners that keepPlaying resumed an existing playback.
     */
    private void notifyPrepareListeners() {
        if (prepareListeners != null) {
            for (RestoreListener prepareListener : prepareListeners) {
                prepareListener.onRestore();
            }
        }
    }

    private void hideBuffering() {
        bufferHelper.hideBuffering();
    }

    /**
     * Shows buffering ahead of an automatic start, but only when a buffer animation view has been
     * attached.
     */
    @Override
    public void prepareForAutoPlay() {
        if (bufferAnimView != null) {
            bufferHelper.showBuffering();
        }
    }

    private void resetTimes() {
        startTime = -1L;
        endTime = -1L;
    }

    private void resetPlayback() {
        // Intentionally left empty.
    }

    /**
     * Resizes the cover only when its size differs from the computed one, which avoids a needless
     * relayout. It then loads the cover image. clearOnDetach makes the image request clear itself
     * when the view is detached.
     */
    private void refreshCover() {
        if (mediaBean != null
                && coverView != null) {
            String cover = CoverLoader.getCoverPic(mediaBean);

            MediaCompat.MediaViewSizeInfo sizeInfo = MediaCompat.MediaViewSizeInfo.build(mediaBean,
                    window);
            LayoutParams coverLayoutParams = (LayoutParams) coverView.getLayoutParams();
            if (coverLayoutParams != null
                    && (coverLayoutParams.width != sizeInfo.scaledWidth
                    || coverLayoutParams.height != sizeInfo.scaledHeight)) {
                coverLayoutParams.width = sizeInfo.scaledWidth;
                coverLayoutParams.height = sizeInfo.scaledHeight;
                coverView.setLayoutParams(coverLayoutParams);
            }

            ViewTarget<ImageView, Drawable> target = CoverLoader.loadCover(cover,
                    coverView);
            if (target != null) {
                target.clearOnDetach();
            }
        }
    }

    /**
     * Needs a non-null mediaBean, because the bean's id becomes the proxy key; startPlayback
     * checks this before calling. The header string from buildProxyUrl goes with the source, and
     * the looping flag is applied again after the new source is set.
     */
    private void startPlayRequest() {
        if (!playing) {
            bufferHelper.showBuffering();
        }
        startTime = System.currentTimeMillis();
        String videoPath = this.videoPath;
        PLVideoType type = PLVideoType.PROXY;

        VideoSource videoSource = new VideoSource(videoPath, null);
        videoSource.setProxyUrl(String.valueOf(mediaBean.getId()));
        videoPlayer.setDataSource(videoSource, buildProxyUrl(mediaBean), type, false, true);
        videoPlayer.setIsNeedLoopingFlag(looping);
    }

    /**
     * Synchronized so that two clicks cannot both read and update lastClickTime at once. A click
     * is throttled when nextAllowedTime, given 500 and the stored time, returns that stored time
     * unchanged; otherwise the returned value becomes the new stored time.
     */
    private synchronized boolean isClickThrottled() {
        long currentTimeMillis = UiHelper.nextAllowedTime(500L, lastClickTime);
        if (currentTimeMillis == lastClickTime) {
            return true;
        } else {
            lastClickTime = currentTimeMillis;
        }
        return false;
    }

    /**
     * A null bean changes nothing. The bean is stored before refreshCover because refreshCover
     * reads mediaBean to pick and size the cover.
     */
    private void bindMedia(MediaBean bean) {
        if (bean != null) {
            setDataSource(bean);
            setVideoPath(bean.getVideo());
            refreshCover();
            if (actionHandler != null) {
                actionHandler.setTipVisibility(GONE);
            }
        }
    }

    /**
     * Encodes a User-Agent made from the app version and a Referer taken from the bean's URL into
     * one string for the player; a null bean gives a null string.
     */
    private String buildProxyUrl(@Nullable MediaBean mediaBean) {
        String proxyUrl;
        if (mediaBean != null) {
            headers.put("User-Agent", "meipai-android-" + AppUtils.getVersionName());
            headers.put("Referer", mediaBean.getUrl());
            proxyUrl = HeaderEncoder.encode(headers);
        } else {
            proxyUrl = null;
        }
        return proxyUrl;
    }

    /**
     * Walks the listener list by index and calls each listener in the order it was added.
     */
    private void notifySurfaceChanged(int bufferPercent, int currentTime) {
        if (surfaceListeners != null && !surfaceListeners.isEmpty()) {
            for (int i = 0; i < surfaceListeners.size(); i++) {
                MediaPlayerSurfaceView.PlayProgressListener progressListener = surfaceListeners.get(i);
                progressListener.onPlayProgress(bufferPercent, currentTime);
            }
        }
    }

    /**
     * Anchors the like tip to the parent view when there is one, otherwise to this view. The false
     * flag matches the one onPlayProgress passes to the play tips.
     */
    private void showActionDialog(int currentTime) {
        if (actionHandler != null
                && mediaBean != null) {
            ViewGroup parent = (ViewGroup) getParent();
            ViewGroup actionHandlerContainer = parent != null ? parent : this;
            actionHandler.updateTip(actionHandlerContainer, this, mediaBean, currentTime, false);
        }
    }

    /**
     * Each completion listener receives the player cast to MTMediaPlayer2.
     */
    private void notifyPlayerCallbacks(MediaPlayerCore mp) {
        if (playerCallbacks != null) {
            for (MTMediaPlayer2.OnCompletionListener completionListener : playerCallbacks) {
                completionListener.onCompletion((MTMediaPlayer2) mp);
            }
        }
    }

    /**
     * true asks every control to show its paused state and false its playing state.
     * onDownloadProgress passes true below 100 percent and false at 100.
     */
    private void updatePlayControls(boolean show) {
        if (playControlListeners != null) {
            for (PlaybackControl playbackControl : playControlListeners) {
                if (show) {
                    playbackControl.onPause();
                } else {
                    playbackControl.onPlay();
                }
            }
        }
    }

    /**
     * The flag passed on is the fromUser value that came into onStartPlay.
     */
    private void notifyPlayStateListeners(boolean displayed) {
        if (playStateListeners != null && !playStateListeners.isEmpty()) {
            for (StartPlayListener startPlayListener : playStateListeners) {
                startPlayListener.onStartPlay(displayed);
            }
        }
    }

    /**
     * Created lazily by addPlaybackControl; null means no controls are registered.
     */
    private List<PlaybackControl> playControlListeners;

    /**
     * Reports GONE while no play button exists.
     */
    private int getPlayButtonVisibility() {
        int visibility = GONE;
        if (playButton != null) {
            visibility = playButton.getVisibility();
        }
        return visibility;
    }

    /**
     * Resizes the button only when its size actually changes, and stores the scale either way so a
     * button created later gets the same size. For example, a base of 96 at scale 1.5 gives 144.
     */
    public void setPlayButtonScale(float scale) {
        if (playButton != null) {
            int playSize = (int) (playButtonSize * scale);
            ViewGroup.LayoutParams playLp = playButton.getLayoutParams();
            if (playLp.width != playSize || playLp.height != playSize) {
                playLp.width = playSize;
                playLp.height = playSize;
                playButton.setLayoutParams(playLp);
            }
        }
        playButtonScale = scale;
    }

    /**
     * Casts the cover's params to ConstraintLayout params, so the cover must already have been
     * added to this layout.
     */
    public void setVideoLayoutSize(int layoutMode, int targetWidth, int targetHeight) {
        if (videoPlayer != null) {
            videoPlayer.setLayoutSize(layoutMode, targetWidth, targetHeight);
        }
        if (coverView != null) {
            LayoutParams coverLayoutParams = (LayoutParams) coverView.getLayoutParams();
            coverLayoutParams.width = targetWidth;
            coverLayoutParams.height = targetHeight;
            coverView.setLayoutParams(coverLayoutParams);
        }
    }

    /**
     * Starts a new media binding: the play count and the watch window go back to their initial
     * values before the bean, path and cover are bound.
     */
    @Override
    public void updateMedia(int pos, @Nullable MediaBean bean) {
        playCount = 0;
        resetTimes();
        bindMedia(bean);
    }

    /**
     * Below 100 percent, buffering is shown only while the player is not reporting a paused state
     * and the play button is not visible, so buffering is never drawn over a visible play button.
     * At 100 percent, buffering is hidden.
     */
    @Override
    public void onDownloadProgress(int percent, float seconds, boolean completed) {
        if (percent < 100) {
            if ((videoPlayer == null || !videoPlayer.isPlayerPaused())
                    && getPlayButtonVisibility() != VISIBLE) {
                bufferHelper.showBuffering();
            }
            updatePlayControls(true);
        } else {
            updatePlayControls(false);
            hideBuffering();
        }
    }

    /**
     * Ignored while stopped. Listeners and the like tip are updated only when the buffer
     * percentage or the time changes, but the play tips are checked on every call. The context
     * must be a FragmentActivity, because it is cast to one.
     */
    @Override
    public void onPlayProgress(int bufferPercent, int currentTime) {
        if (getPlayState() != STATE_STOPPED) {
            if (bufferPercent != this.bufferPercent || this.currentTime != currentTime) {
                this.bufferPercent = bufferPercent;
                this.currentTime = currentTime;

                notifySurfaceChanged(bufferPercent, currentTime);
                showActionDialog(currentTime);
            }
            FragmentActivity context = (FragmentActivity) getContext();
            if (context != null && !context.isFinishing()) {
                NotificationTips.showMediaPlayTips(context, context.getSupportFragmentManager(),
                        getMediaBean(), currentTime, false);
            }
        }
    }

    /**
     * Only the state is stored; no view is updated, so callers refresh the button themselves.
     */
    public void setPlayState(int playState, String... args) {
        this.playState = playState;
    }

    public void seekVideoTo(long position) {
        if (videoPlayer != null) {
            videoPlayer.seekTo(position);
        }
    }

    /**
     * Only a MediaDoubleClickObserver is kept and wired to this view's touches; any other listener
     * is ignored.
     */
    public void attachLikeViews(LikeViewsListener listener, @Nullable View view) {
        if (listener instanceof MediaDoubleClickObserver) {
            actionHandler = (MediaDoubleClickObserver) listener;
            actionHandler.bindTouchListener(this, view);
        }
    }

    public void addPlaybackControl(PlaybackControl control) {
        if (control != null) {
            if (playControlListeners == null) {
                playControlListeners = new ArrayList<>();
            }
            if (!playControlListeners.contains(control)) {
                playControlListeners.add(control);
            }
        }
    }

    public void removePlayProgressListener(MediaPlayerSurfaceView.PlayProgressListener listener) {
        if (surfaceListeners != null) {
            surfaceListeners.remove(listener);
        }
    }

    public void removeStartPlayListener(StartPlayListener listener) {
        if (playStateListeners != null) {
            playStateListeners.remove(listener);
        }
    }

    public void addVideoPlayerCallback(MediaPlayerListener listener) {
        if (listener != null) {
            if (videoPlayerCallbacks == null) {
                videoPlayerCallbacks = new ArrayList<>();
            }
            if (!videoPlayerCallbacks.contains(listener)) {
                videoPlayerCallbacks.add(listener);
            }
        }
    }

    public void removeCompletionListener(MTMediaPlayer2.OnCompletionListener listener) {
        if (playerCallbacks != null) {
            playerCallbacks.remove(listener);
        }
    }

    /**
     * With release false, only the playing flag, the buffering indicator and keep-screen-on are
     * cleared. With release true, queued cover hides are also cancelled, the cover returns, the
     * button is created if needed, and the buffer helper and the player are released. Statistics
     * are reported before the counters and times are zeroed, because reportPlayStatistics reads
     * them.
     */
    public void resetPlayer(boolean release) {
        if (release) {
            handler.removeCallbacksAndMessages(null);
        }
        playing = false;
        hideBuffering();
        setKeepScreenOn(false);
        if (release) {
            if (coverView != null) {
                coverView.setVisibility(VISIBLE);
            }
            obtainPlayButton();
            bufferHelper.release();
            if (videoPlayer != null) {
                videoPlayer.release();
                reportPlayStatistics();
                bufferPercent = 0;
                playCount = 0;
                resetTimes();
            }
        }
        resetPlayback();
        // The result depends on playState: in STATE_PLAYING the button appears only once the data
        // source is ready, so callers that want the button to show set the state first.
        updatePlayButtonVisibility(VISIBLE);
    }

    @Override
    public boolean isPrepared() {
        return playing;
    }

    /**
     * Counts the play and notifies completion listeners, then asks the play tips whether to
     * intervene, passing -1 as the time and true as the completion flag. If the tips return true,
     * playback stops and the play button is restored. The method returns false on both paths.
     */
    @Override
    public boolean onCompletion(MediaPlayerCore mediaPlayer) {
        bufferHelper.reset();

        playCount++;
        boolean handled = false;

        notifyPlayerCallbacks(mediaPlayer);

        FragmentActivity context = (FragmentActivity) getContext();
        if (context != null && !context.isFinishing()) {
            boolean allowPlay = NotificationTips.showMediaPlayTips(context,
                    context.getSupportFragmentManager(),
                    getMediaBean(),
                    -1,
                    true);
            if (allowPlay) {
                stopPlayback();
                ensurePlayButton();
                handled = false;
            }
        }

        return handled;
    }

    @Override
    public boolean onError(final MediaPlayerCore mp, int what, int extra) {
        boolean handled = true;
        Log.e(TAG, "Error: " + what + "," + VideoPlayer.toSignedShort(extra));
        // The player's listeners are not asked about errors, so every listed code toasts.

        boolean needReset;
        // The listed codes show a toast and take the full release path; any other code skips the
        // release but still goes through the stopped-state handling below.
        switch (what) {
            case 400:
                if (handled) {
                    UiHelper.showToastById(R.string.local_net_error);
                }
                needReset = true;
                break;
            case 403:
                if (handled) {
                    UiHelper.showToastById(R.string.video_error_403);
                }
                needReset = true;
                break;
            case 404:
            case 500:
            case 888400:
                if (handled) {
                    UiHelper.showToastById(R.string.video_download_failed);
                }
                needReset = true;
                break;
            case 10000:
                if (handled) {
                    UiHelper.showToastById(R.string.video_play_error);
                }
                needReset = true;
                break;
            default:
                needReset = false;
                break;
        }
        // resetPlayer runs while the previous playState is still set, so the state, cover and
        // button are applied again right after it.
        if (needReset) {
            MediaPlayerSurfaceView.logPlayerEvent(0L, null);
            resetPlayer(true);
        }
        setPlayState(STATE_STOPPED);
        playing = false;
        hasError = true;
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
        ensurePlayButton();
        updatePlayButtonVisibility(VISIBLE);
        hideBuffering();

        // A second pass handles codes that need more than a reset; the method returns false on
        // every path.
        switch (what) {
            case 900:
                // Clears the cache and offers a dialog to continue, but only if no such dialog is
                // already open.
                if (!sdcardWarningShown) {
                    sdcardWarningShown = true;
                    CacheManager.getInstance(BaseApplication.getApplication()).clearAll();
                    // The context cast or the dialog show can throw; the flag is then cleared so
                    // the next 900 error can try again.
                    try {
                        FragmentActivity context = (FragmentActivity) getContext();
                        CommonAlertDialogFragment.AlertDialogBuilder dialogBuilder = new CommonAlertDialogFragment.AlertDialogBuilder(context);
                        CommonAlertDialogFragment dialog = dialogBuilder.setMessage(getResources().getString(R.string.sdcard_unenough_unload_1)
                                + "\n"
                                + getResources().getString(R.string.sdcard_unenough_unload_2))
                                .setPositiveButton(R.string.goon_play, new CommonAlertDialogFragment.ButtonClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Continuing retries the full start path with the same
                                        // bean.
                                        startPlayback();
                                    }
                                })
                                .setOnDismissListener(new CommonAlertDialogFragment.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        sdcardWarningShown = false;
                                    }
                                })
                                .create();
                        dialog.show(context.getSupportFragmentManager(), CommonAlertDialogFragment.FRAGMENT_TAG);
                    } catch (Exception e) {
                        Debug.printStackTrace(e);
                        sdcardWarningShown = false;
                    }
                }
                break;
            case 10010:
                // The mobile network dialog appears only when the mobile network tip setting
                // allows it.
                if (getContext() != null && MobileNetUtils.isMobileNetTipEnabled()) {
                    MobileNetUtils.showMobileNetDialog((FragmentActivity) getContext(),
                            new MobileNetUtils.DismissListener() {
                                @Override
                                public void onDismiss(MobileNetUtils.DismissType type) {
                                    // Cancel leaves playback stopped with the play button shown.
                                    // Any other choice hands over to the network message listener
                                    // if one is set, and otherwise starts playback directly.
                                    switch (type) {
                                        case CANCEL:
                                            stopPlayback();
                                            obtainPlayButton();
                                            updatePlayButtonVisibility(VISIBLE);
                                            break;
                                        default:
                                            if (networkMessageListener != null) {
                                                networkMessageListener.onNetworkMessage();
                                                networkMessageListener.onPlayerReady(MediaPlayerTextureView.this);
                                            } else {
                                                startPlayback();
                                            }
                                            break;
                                    }
                                }
                            }, false);
                }
                break;
            case 888400:
                resetPlayback();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * In STATE_PLAYING the button shows only when VISIBLE is requested and the data source is
     * ready; otherwise it is hidden. In STATE_STOPPED or STATE_PAUSED a GONE request is ignored,
     * so the button stays as it is. Any other state value applies the requested visibility
     * directly.
     */
    public void updatePlayButtonVisibility(int visibility) {
        if (playButton != null) {
            switch (getPlayState()) {
                case STATE_PLAYING:
                    if (videoPlayer != null
                            && videoPlayer.isDataSourceReady()
                            && visibility == VISIBLE) {
                        playButton.setVisibility(VISIBLE);
                    } else {
                        playButton.setVisibility(GONE);
                    }
                    break;
                case STATE_STOPPED:
                case STATE_PAUSED:
                    if (visibility != GONE) {
                        playButton.setVisibility(VISIBLE);
                    }
                    break;
                default:
                    playButton.setVisibility(visibility);
                    break;
            }
        }
    }

    public void removePlaybackControl(PlaybackControl control) {
        if (control != null
                && playControlListeners != null
                && !playControlListeners.isEmpty()) {
            playControlListeners.remove(control);
        }
    }

    public void addPlayProgressListener(MediaPlayerSurfaceView.PlayProgressListener listener) {
        if (listener != null) {
            if (surfaceListeners == null) {
                surfaceListeners = new ArrayList<>();
            }
            if (!surfaceListeners.contains(listener)) {
                surfaceListeners.add(listener);
            }
        }
    }

    public void addStartPlayListener(StartPlayListener listener) {
        if (listener != null) {
            if (playStateListeners == null) {
                playStateListeners = new ArrayList<>();
            }
            if (!playStateListeners.contains(listener)) {
                playStateListeners.add(listener);
            }
        }
    }

    public void removeVideoPlayerCallback(MediaPlayerListener listener) {
        if (videoPlayerCallbacks != null) {
            videoPlayerCallbacks.remove(listener);
        }
    }

    public void addCompletionListener(MTMediaPlayer2.OnCompletionListener listener) {
        if (listener != null) {
            if (playerCallbacks == null) {
                playerCallbacks = new ArrayList<>();
            }
            if (!playerCallbacks.contains(listener)) {
                playerCallbacks.add(listener);
            }
        }
    }

    /**
     * If the screen is off when the player becomes ready, the player is fully released instead of
     * playing on. playing is assigned after preparedListener runs, so the listener still sees the
     * previous value.
     */
    @Override
    public void onPrepared(MediaPlayerCore mediaPlayer) {
        PowerManager mgr = (PowerManager) BaseApplication.getApplication().getSystemService(Context.POWER_SERVICE);
        boolean screenOn = mgr.isScreenOn();
        if (screenOn) {
            updatePlayButtonVisibility(GONE);
        } else {
            resetPlayer(true);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared((MTMediaPlayer2) mediaPlayer);

        }
        playing = screenOn;
    }

    @Override
    public boolean hasError() {
        return hasError;
    }

    @Override
    public void stopBufferAnimation() {
        if (bufferAnimView != null) {
            bufferAnimView.stopBuffering();

        }
    }

    /**
     * Sets STATE_PAUSED before stopPlayback runs, so stopPlayback never sees STATE_STOPPED and
     * always takes the full release path. Returns false only when there is no player.
     */
    public boolean pauseForBuffering(boolean stop) {
        boolean handled = false;
        if (videoPlayer != null) {
            setPlayState(STATE_PAUSED);
            videoPlayer.setPlayWhenReady(false);
            if (stop) {
                stopPlayback();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * A 0 by 0 size with all four edges constrained makes the cover fill the parent. It is
     * appended after the player, so it covers the video. Returns this for chaining.
     */
    public MediaPlayerTextureView ensureCoverView() {
        if (coverView == null || coverView.getParent() == null) {
            if (coverView == null) {
                coverView = new ImageView(getContext());
            }
            LayoutParams layoutParams = new LayoutParams(0, 0);
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.leftToLeft = LayoutParams.PARENT_ID;
            layoutParams.rightToRight = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            addView(coverView, -1, layoutParams);
        }
        return this;
    }

    public void onPlayerActiveChanged(boolean active) {
        if (active) {
            dispatchPlayStarted();
        } else {
            dispatchPlayStopped();
        }
    }

    /**
     * Centres the button on the player by constraining all four edges to the player's id, or to
     * the parent when there is no player. The image is set again each time the button is added.
     */
    public MediaPlayerTextureView ensurePlayButton() {
        if (playButton == null || playButton.getParent() == null) {
            if (playButton == null) {
                playButton = new ImageView(getContext());
                playButton.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            int playSize = (int) (playButtonScale * playButtonSize);
            int toLayout = LayoutParams.PARENT_ID;
            if (videoPlayer != null) {
                toLayout = videoPlayer.getId();
            }
            LayoutParams layoutParams = new LayoutParams(playSize, playSize);
            layoutParams.topToTop = toLayout;
            layoutParams.leftToLeft = toLayout;
            layoutParams.rightToRight = toLayout;
            layoutParams.bottomToBottom = toLayout;
            addView(playButton, -1, layoutParams);
            GlideLoader.setImageResource(playButton, R.drawable.ic_media_play);
        }
        return this;
    }

    /**
     * Hides any like tip shown by the double-click observer.
     */
    public void notifyActionHandler() {
        if (actionHandler != null) {
            actionHandler.hideTip();

        }
    }

    /**
     * The button is ensured only when playback was in STATE_PLAYING. A full release runs unless
     * the player already reports isPlayerPaused and the state was already STOPPED; in that case
     * only the light reset runs.
     */
    @Override
    public void stopPlayback() {
        MediaPlayerSurfaceView.logPlayerEvent(0L, null);

        if (getPlayState() == STATE_PLAYING) {
            ensurePlayButton();
        }
        boolean resetPlayer = !(videoPlayer != null
                && videoPlayer.isPlayerPaused()
                && getPlayState() == STATE_STOPPED);
        setPlayState(STATE_STOPPED);
        resetPlayer(resetPlayer);
    }

    @Override
    public BufferingListener getBufferView() {
        return bufferAnimView;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    /**
     * Reports the view's rotation.
     */
    @Override
    public float getCurrentRation() {
        return getRotation();
    }

    public final int getCurrentTime() {
        return currentTime;
    }

    /**
     * Returns 0 when there is no bean or the bean has no duration.
     */
    public final int getDuration() {
        return mediaBean != null && mediaBean.getTime() != null ? mediaBean.getTime() : 0;
    }

    /**
     * Returns -1 while the player is not attached to any parent.
     */
    public int getIndexOfTextureView() {
        int index = -1;
        if (videoPlayer != null && videoPlayer.getParent() != null) {
            index = indexOfChild(videoPlayer);
        }
        return index;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    @Override
    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public ImageView getPlayButton() {
        return playButton;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getPlayState() {
        return playState;
    }

    @Override
    public int getVideoMode() {
        return videoMode;
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    public VideoPlayerTextureView getVideoPlayerTextureView() {
        return videoPlayer;
    }

    @Override
    public int getViewVisibility() {
        return getVisibility();
    }

    /**
     * True once the video's size is known, so the view can be laid out for it.
     */
    public boolean needsLayoutUpdate() {
        return videoPlayer != null && videoPlayer.getVideoWidth() > 0 && videoPlayer.getVideoHeight() > 0;
    }

    /**
     * Sizes the video again for where this view now is.
     */
    public void updateVideoLayout() {
        if (videoPlayer != null) {
            videoPlayer.updateLayout();
        }
    }

    /**
     * Only stored; getVideoMode reports it.
     */
    public void setVideoModeSpecial() {

        videoMode = VIDEO_MODE_SPECIAL;
    }

    public void resetVideoMode() {
        videoMode = VIDEO_MODE_DEFAULT;
    }

    /**
     * Applies only when a path is set and the player agrees to reuse it; otherwise returns false
     * so callers start afresh. The player checks run in order and the first match wins. Ready
     * gives PLAYING and restores; idle gives PAUSED and restores; paused gives STOPPED without
     * restoring; a source that is not ready gives PLAYING and restores; anything else stays
     * STOPPED.
     */
    @Override
    public boolean keepPlaying() {
        boolean handled;
        if ((videoPath != null) && (videoPlayer != null) && videoPlayer.reusePlayer(videoPath)) {
            setPlayState(STATE_STOPPED);
            boolean needRestore;
            if (videoPlayer.isPlayerReady()) {
                setPlayState(STATE_PLAYING);
                needRestore = true;
            } else if (videoPlayer.isPlayerIdle()) {
                setPlayState(STATE_PAUSED);
                needRestore = true;
            } else if (videoPlayer.isPlayerPaused()) {
                setPlayState(STATE_STOPPED);
                needRestore = false;
            } else if (!videoPlayer.isDataSourceReady()) {
                setPlayState(STATE_PLAYING);
                needRestore = true;
            } else {
                needRestore = false;
            }

            // Only STATE_PLAYING with a source that is not ready reaches the first branch. There,
            // a completed player shows buffering; otherwise the button is asked to show, but
            // updatePlayButtonVisibility keeps it hidden in this state because the source is not
            // ready.
            if (getPlayState() != STATE_PAUSED
                    && getPlayState() != STATE_STOPPED
                    && !videoPlayer.isDataSourceReady()) {
                if (videoPlayer.isPlayerCompleted()) {
                    bufferHelper.showBuffering();
                    updatePlayButtonVisibility(GONE);
                } else {
                    bufferHelper.hideBuffering();
                    if (playButton == null) {
                        ensurePlayButton();
                    }
                    updatePlayButtonVisibility(VISIBLE);
                }
            } else {
                bufferHelper.hideBuffering();
                if (playButton == null) {
                    ensurePlayButton();
                }
                updatePlayButtonVisibility(VISIBLE);
            }
            // playing follows the readiness of the data source.
            playing = videoPlayer.isDataSourceReady();

            videoPlayer.setOnNewMediaListener(this);

            bindPlayerListeners();

            videoPlayer.setIsNeedLoopingFlag(looping);

            // The progress call lets listeners and tips catch up to the resumed position. It is
            // not dropped by the stopped-state check, because a restore happens only in PLAYING or
            // PAUSED.
            if (needRestore) {
                videoPlayer.resumePlayback();
                notifyPrepareListeners();
                onPlayProgress(MediaPlayerSurfaceView.getLastProgress(),
                        (int) videoPlayer.getCurrentPosition());
            }
            // The cover hides only when playback was restored; otherwise it shows.
            if (coverView != null) {
                if (!needRestore) {
                    coverView.setVisibility(VISIBLE);
                } else {
                    coverView.setVisibility(GONE);
                }
            }

            videoPlayer.updateLayout();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Reports the player's paused query.
     */
    @Override
    public boolean isStopped() {
        return videoPlayer != null && videoPlayer.isPlayerPaused();
    }

    /**
     * Returns false with no bean or a disabled view. State, keep-screen-on, the button and start
     * listeners are all updated before the player is touched. An idle player or one with a ready
     * source goes through pausePlayer, with the cover hidden after a 30 delay; otherwise a new
     * source is requested.
     */
    public boolean startPlayback() {
        boolean handled;
        if (mediaBean == null) {
            handled = false;
        } else if (isEnabled()) {
            videoPlayer.setOnNewMediaListener(this);
            setPlayState(STATE_PLAYING);
            hasError = false;
            clickPaused = false;
            setKeepScreenOn(true);
            updatePlayButtonVisibility(GONE);
            dispatchPlayStarted();
            if (videoPlayer.isPlayerIdle()
                    || videoPlayer.isDataSourceReady()) {
                handler.sendEmptyMessageDelayed(WHAT_HIDE_COVER, 30L);
                videoPlayer.pausePlayer();
            } else {
                startPlayRequest();
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Pauses only while the player is ready and updateKeepScreenOn returns true. Returns true only
     * when the pause took effect.
     */
    public boolean pausePlayback() {

        boolean paused = false;
        if (isVideoPlaying()) {
            if (videoPlayer != null && videoPlayer.updateKeepScreenOn()) {
                setPlayState(STATE_PAUSED);
                setKeepScreenOn(false);
                hideBuffering();
                ensurePlayButton();
                updatePlayButtonVisibility(VISIBLE);
                paused = true;
            }
        }
        return paused;
    }

    /**
     * Passes true to the player's detach call.
     */
    public void releaseVideoSurface() {
        if (videoPlayer != null) {
            videoPlayer.detachPlayer(true);
        }
    }

    /**
     * Throttled clicks do nothing. A tap pauses if it can; otherwise, when not playing and no
     * buffer animation is visible, it starts playback unless the play filter accepts the view. Any
     * other case, such as playing while buffering is visible, stops playback with the button
     * shown. The visibility listener receives the outcome, except after a filter veto, which
     * returns early.
     */
    @Override
    public void onClick(View view) {
        if (!isClickThrottled()) {
            clickPaused = false;
            if (pausePlayback()) {
                clickPaused = true;
            } else if (!isVideoPlaying()
                    && (bufferAnimView == null
                    || bufferAnimView.getVisibility() != VideoBufferAnimView.VISIBLE)) {
                if (playListener != null
                        && playListener.accept(view)) {
                    return;
                }
                startPlayback();
            } else {
                clickPaused = true;
                ensurePlayButton();
                playButton.setVisibility(VISIBLE);
                stopPlayback();
            }
            if (playButtonClickListener != null) {
                playButtonClickListener.onVisibilityChanged(view, clickPaused);
            }
        }
    }

    /**
     * These four queries map to the player's ready, idle, seekable and completed states
     * respectively.
     */
    public boolean isVideoPlaying() {
        return videoPlayer != null && videoPlayer.isPlayerReady();
    }

    public boolean isVideoPaused() {
        return videoPlayer != null && videoPlayer.isPlayerIdle();
    }

    public boolean isPlayerReady() {
        return videoPlayer != null && videoPlayer.isPlayerSeekable();
    }

    public boolean isPlayerEnded() {
        return videoPlayer != null && videoPlayer.isPlayerCompleted();
    }

    public void setBufferAnimView(VideoBufferAnimView bufferAnimView) {
        this.bufferAnimView = bufferAnimView;
    }

    public void setBufferingAnimStartOffset(int startOffset) {
        bufferHelper.setStartOffset(startOffset);
    }

    /**
     * Stores the bean only; the path and cover are left unchanged, which updateMedia handles.
     */
    public void setDataSource(MediaBean bean) {
        mediaBean = bean;
    }

    public void setIsFromScroll(boolean isFromScroll) {
        this.isFromScroll = isFromScroll;
    }

    // ---- the rest of PlayerHost, on top of the playback above ----

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public boolean start() {
        return startPlayback();
    }

    @Override
    public void resume() {
        startPlayback();
    }

    @Override
    public void stop() {
        stopPlayback();
    }

    @Override
    public void reset() {
        resetPlayer(true);
    }

    /**
     * Forcing STATE_STOPPED first makes resetPlayer's final button update show the button whether
     * or not the source is ready.
     */
    @Override
    public void release() {
        setPlayState(STATE_STOPPED);
        resetPlayer(true);
    }

    /**
     * true leads through pauseForBuffering to a full release; false only pauses and clears
     * play-when-ready.
     */
    @Override
    public void release(boolean removePicture) {
        pauseForBuffering(removePicture);
    }

    @Override
    public boolean isPlaying() {
        return isVideoPlaying();
    }

    @Override
    public boolean isResumed() {
        return isVideoPaused();
    }

    @Override
    public boolean isPlaybackReady() {
        return isPlayerReady();
    }

    @Override
    public void resumePlay() {
        startPlayback();
    }

    /**
     * A resume first tries to reattach to the existing player and falls back to a fresh start if
     * that fails.
     */
    @Override
    public void startPlay(boolean resume) {
        if (!resume || !keepPlaying()) {
            startPlayback();
        }
    }

    /**
     * True in STATE_PLAYING, STATE_PAUSED or any other value that is not STATE_STOPPED.
     */
    @Override
    public boolean isStarted() {
        return getPlayState() != STATE_STOPPED;
    }

    @Override
    public boolean isComplete() {
        return isPlayerEnded();
    }

    @Override
    public boolean isAttached() {
        return isAttachedToWindow();
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(play);
        }
    }

    /**
     * Loading is judged by whether the buffer animation view is visible.
     */
    @Override
    public boolean isLoading() {
        return bufferAnimView != null && bufferAnimView.getVisibility() == VISIBLE;
    }

    /**
     * A tap always may play; playing by itself only while auto play is on.
     */
    @Override
    public boolean checkCanPlay(boolean manualPlay) {
        return manualPlay || SettingConfig.isAutoPlayEnabled();
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    /**
     * Requires both a visible window and the view and all of its ancestors being shown.
     */
    @Override
    public boolean isInForeground() {
        return getWindowVisibility() == VISIBLE && isShown();
    }

    @Override
    public Object getItem(int position) {
        return mediaBean;
    }

    @Override
    public View getPlayerView() {
        return videoPlayer;
    }

    /**
     * Creates and attaches the play button if needed before returning it.
     */
    @Override
    public View getPlayIconView() {
        return obtainPlayButton();
    }

    @Override
    public void prepare(int position, MediaBean mediaBean) {
        updateMedia(position, mediaBean);
    }

    /**
     * Stored as the scroll flag that goes out with the statistics.
     */
    @Override
    public void setAutoPlayed(boolean autoPlayed) {
        setIsFromScroll(autoPlayed);
    }

    /**
     * The player took a new source: the cover shows until its first frame.
     */
    @Override
    public void onNewMedia() {
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
    }

    /**
     * The first-frame callback only clears the buffering indicator; the cover is hidden elsewhere.
     */
    @Override
    public void onPlayStart() {
        hideBuffering();
    }

    /**
     * Stored only; it reaches the player at the next player creation, startPlayRequest or
     * keepPlaying.
     */
    public void setLooping(boolean looping) {

        this.looping = looping;
    }

    public void setOnNetworkMessage(NetworkMessageListener networkMessageListener) {
        this.networkMessageListener = networkMessageListener;
    }

    public void setOnPlayButtonClickedCallBack(MediaVisibilityListener listener) {
        playButtonClickListener = listener;
    }

    public void setOnPlayListener(ViewFilter listener) {
        playListener = listener;
    }

    public void setOnPreparedListener(MPVideoView.PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnStartPlayListener(StartPlayListener listener) {
        this.startPlayListener = listener;
    }

    @Override
    public void setStatisticsPlayFrom(int statisticsPlayFrom) {
        this.statisticsPlayFrom = statisticsPlayFrom;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /**
     * True when any of the player's ready, idle, seekable or completed queries holds.
     */
    @Override
    public boolean isActive() {
        return isVideoPlaying() || isVideoPaused() || isPlayerReady() || isPlayerEnded() || isPlayerPaused();
    }

    public boolean isPlayerPaused() {
        return videoPlayer != null && videoPlayer.isPlayerIdle();
    }

    @Override
    public boolean isPausedByUser() {
        return clickPaused;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    /**
     * Binds all player callbacks to this view again.
     */
    @Override
    public void refreshPlayer() {
        bindPlayerListeners();
    }

    /**
     * Removes the button only when this view is its parent; the button is kept, so a later
     * ensurePlayButton adds it back.
     */
    public View detachPlayButton() {
        if (playButton != null && playButton.getParent() == this) {
            removeView(playButton);
        }
        return playButton;
    }

    public View obtainPlayButton() {
        ensurePlayButton();
        return getPlayButton();
    }
}
