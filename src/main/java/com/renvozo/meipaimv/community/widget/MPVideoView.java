/*
 * Hosts one feed video in a relative layout, stacking a texture player view under a cover image,
 * play button, buffering bar, duration label, thin progress bar, seek controls and a top-right
 * corner that is inflated on demand. A media bean bound through updateMedia or prepare sets the
 * path, cover, size and lock flag. start then hands a proxied video source to the player, whose
 * prepared, start, progress, download, completion and error callbacks update the overlays. The
 * fields playState (1 after start, 2 after stop or an error, 3 after a pause) and videoMode (1 in
 * small window, 2 in full screen, 0 otherwise) are read by many methods to decide what shows. The
 * PlayerHost methods near the end wrap the same start, pause, stop and reset paths for an outside
 * playback manager, and a dispatch callback lets the player fetch a new URL that rewrites the
 * bean's video path.
 */
package com.renvozo.meipaimv.community.widget;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.chaos.dispatch.CacheConfig;
import com.renvozo.chaos.dispatch.CacheResult;
import com.renvozo.chaos.dispatch.request.CacheRequest;
import com.renvozo.chaos.player.VideoSource;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.optimus.log.L;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.MediaApi;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.features.like.BaseLikeGestureHandler;
import com.renvozo.meipaimv.community.feedline.features.like.LikeViewsListener;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.image.GlideImageLoader;
import com.renvozo.meipaimv.community.feedline.listener.FeedlineImageLoader;
import com.renvozo.meipaimv.community.feedline.listener.TapListener;
import com.renvozo.meipaimv.community.feedline.media.BufferController;
import com.renvozo.meipaimv.community.feedline.media.HeaderEncoder;
import com.renvozo.meipaimv.community.feedline.media.VideoProgressTracker;
import com.renvozo.meipaimv.community.feedline.media.callback.BufferingListener;
import com.renvozo.meipaimv.community.feedline.media.callback.NetworkMessageListener;
import com.renvozo.meipaimv.community.feedline.listener.MediaUnlockHandler;
import com.renvozo.meipaimv.community.feedline.media.view.BaseMediaRelativeLayout;
import com.renvozo.meipaimv.community.feedline.media.view.MediaLockedFlagView;
import com.renvozo.meipaimv.community.feedline.media.view.MediaProgressController;
import com.renvozo.meipaimv.community.feedline.player.core.VideoPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.utils.MediaCompat;
import com.renvozo.meipaimv.community.mediadetail2.player.PlaybackFlag;
import com.renvozo.meipaimv.community.mediadetail2.statistics.PlayStatisticsUploader;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.player.MediaPlayerSurfaceView;
import com.renvozo.meipaimv.player.PLVideoType;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.player.StartPlayListener;
import com.renvozo.meipaimv.player.VideoPlayer;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.CacheManager;
import com.renvozo.meipaimv.util.DateTimeUtils;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.meipaimv.util.ViewIdUtils;
import com.renvozo.meipaimv.util.monitor.MediaWatchDog;
import com.renvozo.mtplayer.MTMediaPlayer2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as player host, buffer host and listener for each player callback it
 * implements, so bindPlayerListeners hands the same object to the texture view. Both constructors
 * create that texture view, while the overlays exist only after initViews or the single init
 * methods have run.
 */
public class MPVideoView extends BaseMediaRelativeLayout implements View.OnClickListener,
        BufferController.BufferHost, MediaPlayerSurfaceView.DownloadProgressListener,
        MediaPlayerSurfaceView.NewMediaListener, MediaPlayerSurfaceView.PlayProgressListener,
        MediaPlayerSurfaceView.ReleaseListener, PlayerHost, StartPlayListener,
        MTMediaPlayer2.OnCompletionListener, MTMediaPlayer2.OnErrorListener,
        MTMediaPlayer2.OnPreparedListener {

    /**
     * Path used by start for the player source and by keepPlaying to reuse a running player.
     * bindMedia sets it from the bean, and the dispatch callback replaces it when the dispatched
     * URL carries a url query parameter.
     */
    private String videoPath;

    private MediaBean mediaBean;

    private ImageView playButton;

    private ProgressBar progressBar;

    private boolean initFlag = false;

    private boolean pendingFlag = false;

    private TextView durationText;

    /**
     * Shared by every buildProxyUrl call; each call overwrites the same two keys before encoding,
     * so the map holds only those entries.
     */
    private Map<String, String> requestHeaders = new HashMap<>();

    private boolean mutedFlag = false;

    private boolean visibleFlag = true;

    /**
     * Becomes true when the player reports prepared with the screen on, or when keepPlaying finds
     * a ready data source; errors and resetPlayer clear it. start reads it to decide whether to
     * show the buffering ticker.
     */
    private boolean playing;

    /**
     * Set by onError and cleared by start. setIsShowSmallWindow skips the play-button refresh when
     * leaving small-window mode after an error, and hasError reports it.
     */
    private boolean errorOccurred;

    /**
     * Records that the last tap or pause stopped playback; start clears it and isPausedByUser
     * reports it.
     */
    private boolean clickPaused;

    private boolean isFullScreen;

    /**
     * Forces isLoopingPlay to true in every mode; only setLoopingState writes it.
     */
    private boolean needLooping;

    /**
     * Starts at 2, the stopped value; keepPlaying maps a reused player's state onto the same three
     * values. Declared volatile so a read on another thread sees the latest write.
     */
    private volatile int playState = 2;

    /**
     * Changed by setIsShowSmallWindow (0 or 1) and by enterFullScreen and exitFullScreen (2 and
     * back to 0).
     */
    private int videoMode = 0;

    private MediaProgressController seekProgressBar;

    private StartPlayListener startPlayListener;

    private ViewFilter playListener;

    private ImageView coverView;

    private VideoBufferAnimView bufferAnimView;

    /**
     * Stops repeated 900 errors from stacking storage dialogs; the dialog's dismiss callback
     * clears it again.
     */
    private boolean errorDialogShown = false;

    /**
     * Added by initTopCornerStub; while it is null, inflateTopCorner returns null and the corner
     * methods do nothing.
     */
    private ViewStub topCornerStub;

    private View topCornerView;

    /**
     * While true, the duration label stays hidden, setPlayProgressBarVisible leaves the thin bar
     * as it is, and updatePlayButtonState returns before touching the seek controls.
     */
    private boolean disallowSeek = false;

    private MediaDoubleClickObserver likeController;

    /**
     * Every bindMedia sets it back to false. While it is true, updateDurationText hides the label
     * and updateTopCorner manages the corner controls instead.
     */
    private boolean enableTopCornerView = false;

    /**
     * Created by the first startHideTimer call and reused afterwards; onDetachedFromWindow cancels
     * it.
     */
    private CountDownTimer hideTimer;

    private VideoStateListener videoStateListener;

    private MPVideoView.PreparedListener preparedListener;

    private MTMediaPlayer2.OnCompletionListener completionListener;

    /**
     * Set on entering full screen, and cleared when new media is bound or the player is fully
     * reset.
     */
    private boolean wasShown = false;

    /**
     * Full-screen listeners, filled by addShowHideListener; enterFullScreen and exitFullScreen do
     * nothing while this list is null or empty.
     */
    private List<FullScreenListener> showHideListeners;

    private FeedlineImageLoader feedlineImageLoader;

    private NetworkMessageListener networkMessageListener;

    /**
     * Set once the remaining time drops under five seconds, so onRequestRecommend fires once per
     * play; start and stop clear it.
     */
    private boolean requestRecommendFlag = false;

    /**
     * Counts completions since the media was bound or the player was reset. onCompletion
     * increments it, and reportPlayStatistics turns it into a loop count.
     */
    private int playCount = 0;

    /**
     * Exists only when the log level is below 6, which is why every logInfo and logWarn call
     * checks it for null.
     */
    private MediaWatchDog playStatistics;

    /**
     * Last percent seen by onPlayProgress, on the same 0 to 100 scale as the thin progress bar's
     * maximum.
     */
    int playProgress = 0;

    /**
     * Last position reported by the player, in milliseconds: getCurrentPlayingTimeString formats
     * it with the same DateTimeUtils call that showDuration feeds seconds times 1000.
     */
    private int currentTime = 0;

    private RankMarkHolder rankMarkView;

    private int statisticsPlayFrom;

    private boolean isFromScroll;

    /**
     * -1 means no start is being timed. start stores the wall-clock time just before it sets a new
     * data source, and onStartPlay subtracts it to get firstFrameDuration.
     */
    private long playStartTime = -1L;

    private long firstFrameTime = -1L;

    /**
     * Milliseconds from that start call to the first frame. resetPlayTimes leaves it alone, and it
     * is sent with every play statistics report.
     */
    private long firstFrameDuration;

    /**
     * Slot size given to the constructor. updateLayoutSize treats equal width and height as a
     * square slot whose height follows the media ratio.
     */
    private int viewWidth;

    private int viewHeight;

    private ProgressListener progressListener;

    private MPVideoView.PlayProgressOutsideListener playProgressOutside;

    private boolean showLikeTips = true;

    /**
     * Drives the buffering bar with this view as its host, which supplies the bar through
     * getBufferView and restarts it through updateBufferView.
     */
    private BufferController mediaDelegate = new BufferController(this);

    private MediaLockedFlagView lockFlagView;

    private MediaUnlockHandler unlockHandler;


    public MPVideoView.ProgressVisibleListener progressVisibleListener;

    /**
     * getPicRatio passes the inverse of this flag to MediaCompat.getMediaRatio.
     */
    private boolean ignoreMaxVideoSizeLimit;

    public enum RecommendInfoType {
        Invalid,
        Hot,
        FriendsThrends
    }

    private VideoPlayerTextureView videoView;

    /**
     * One instance, handed to the texture view again each time bindPlayerListeners runs.
     */
    private final CacheConfig dispatchCallback = new DispatchCallback();

    /**
     * When the player asks, fetches a dispatched video URL for the requested URL through the media
     * API. It stores that URL on the bean and, when the URL has a url query parameter, adopts that
     * parameter as the new video path for both the view and the bean. A null request or an empty
     * URL yields null; otherwise the result carries whatever the API returned, possibly empty.
     */
    private class DispatchCallback implements CacheConfig {

        @Override
        public CacheResult dispatch(CacheRequest request) {
            CacheResult result = null;
            if (request != null && !TextUtils.isEmpty(request.getUrl())) {
                // 获取chaos dispatch video
                String videoUrl = new MediaApi(AccountHelper.getOauthBean()).fetchDispatchVideo(request.getUrl());
                result = new CacheResult();
                result.setUrl(videoUrl);
                // Only a non-empty fetched URL touches the bean, so a failed fetch keeps the
                // previous dispatch URL and video path.
                if (mediaBean != null && !TextUtils.isEmpty(videoUrl)) {
                    mediaBean.setDispatch_video(videoUrl);
                    Uri uri = Uri.parse(videoUrl);
                    String url = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(url)) {
                        videoPath = url;
                        mediaBean.setVideo(videoPath);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Clearing both times re-arms first-frame timing for the next start call.
     */
    private void resetPlayTimes(){
        playStartTime = -1L;
        firstFrameTime = -1L;
    }

    /**
     * Registers this view for the player callbacks and the dispatch callback. It runs once at
     * creation, from refreshPlayer, and from keepPlaying, so a reused player reports to this view.
     */
    private void bindPlayerListeners() {
        if (videoView != null) {
            videoView.setOnPreparedListener(this);
            videoView.setOnStartPlayListener(this);
            videoView.setOnPlayProgressListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setDownloadProgressListener(this);
            videoView.setOnReleaseListener(this);
            videoView.setDispatchCallBack(dispatchCallback);
        }
    }

    /**
     * Uploads one play statistics event for the bound media and skips it when the bean, its id or
     * its duration is missing. The loop count adds finished plays to the current percent:
     * playCount 2 at 40 percent gives 2.4. At 100 percent the finished loop is already counted in
     * playCount, so 2 becomes 1 + 1.0 = 2.0; playCount 0 at 100 is clamped to 0 first and gives
     * 1.0. resetPlayer calls this before it zeroes the counters.
     */
    public void reportPlayStatistics() {
        if (mediaBean != null) {
            Long midL = mediaBean.getId();
            if (midL != null) {
                Integer mediaDuration = mediaBean.getTime();
                if (mediaDuration != null) {
                    // 播放完成的次数加上当前进度
                    int playCountToUpload = playCount;
                    if (playProgress == 100) {
                        playCountToUpload--;
                    }
                    playCountToUpload = Math.max(0, playCountToUpload);
                    float playLoopCount = playCountToUpload + playProgress / 100f;
                    PlayStatisticsUploader.PlayStatsEvent playStatsEvent = new PlayStatisticsUploader.PlayStatsEvent(midL,
                            mediaDuration, playLoopCount, firstFrameDuration, statisticsPlayFrom, isFromScroll);
                    PlayStatisticsUploader.getInstance().report(playStatsEvent);
                }
            }
        }
    }

    /**
     * These three checks forward to the texture view, which both constructors create through
     * initVideoSize.
     */
    public boolean isPlayerReady() {
        return videoView.isPlayerReady();
    }

    public boolean isPlayerPaused() {
        return videoView.isPlayerPaused();
    }

    public boolean isPlayerCompleted() {
        return videoView.isPlayerCompleted();
    }

    private long lastClickTime;

    /**
     * Message 1 hides the cover and shows the texture view. start sends it with a 30 ms delay when
     * the player is idle or buffering, and resetPlayer drops pending messages so a stopped view
     * keeps its cover.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setCoverViewVisility(false);
                    videoView.setVisibility(VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A click counts as rapid when UiHelper.nextAllowedTime, given the 500L window and the last
     * accepted time, returns that same time; otherwise the returned value becomes the last
     * accepted time. The method is synchronized so two clicks cannot read and update lastClickTime
     * at the same time.
     */
    protected synchronized boolean isRapidClick() {
        long currentTimeMillis = UiHelper.nextAllowedTime(500L, lastClickTime);
        if (currentTimeMillis == lastClickTime) {
            return true;
        } else {
            lastClickTime = currentTimeMillis;
            return false;
        }
    }

    public void startMediaTicker() {
        mediaDelegate.showBuffering();
    }

    private void cancelMediaTicker() {
        mediaDelegate.hideBuffering();
    }

    /**
     * Sizes the view first, because updateLayoutSize also leaves full screen, then refreshes the
     * duration label and shows an empty thin bar.
     */
    private void resetProgressUi() {
        updateLayoutSize();
        updateDurationText();
        if (progressBar != null) {
            progressBar.setProgress(0);
            setPlayProgressBarVisible(true);
        }
    }

    private void hideDurationText() {
        if (durationText != null) {
            durationText.setVisibility(GONE);
        }
    }

    /**
     * A square slot takes its height from the media ratio: a 1080 by 1080 slot with ratio 1.25
     * becomes 1080 by 1350, while a non-square slot keeps its size. The texture view gets the same
     * target size. The view must already be in a parent, because its layout params are edited in
     * place.
     */
    private void updateLayoutSize() {
        if (videoMode == 2) {
            exitFullScreenIfNeeded();
        }
        int w = viewWidth;
        int h = viewHeight;
        // 1:1的数据，video长高比缩小
        if (viewWidth == viewHeight) {
            float picRatio = getPicRatio();
            w = viewWidth;
            h = (int) (picRatio * viewWidth);
        }
        // video尺寸适配
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        setLayoutParams(layoutParams);
        if (videoView != null) {
            videoView.setTargetSize(w, h);
        }
    }

    /**
     * Resets the play count, the full-screen mark and first-frame timing before binding. The
     * watchdog is created once per view, with the first bound bean's id (0 when it has none), and
     * is kept for later media.
     */
    @Override
    public void updateMedia(int type, MediaBean mediaBean) {
        boolean isUsePlayStatistics = L.getLogLevel() < 6;
        if (isUsePlayStatistics && mediaBean != null && playStatistics == null) {
            playStatistics = new MediaWatchDog(
                    mediaBean.getId() != null ?
                            mediaBean.getId().longValue() :
                            0L);
        }
        playCount = 0;
        wasShown = false;
        resetPlayTimes();
        bindMedia(mediaBean);
        if (seekProgressBar != null) {
            seekProgressBar.setProgress(0, 0);
        }
    }

    /**
     * setDataSource must run first so that the lock flag, path, cover, size and seek controls all
     * read the new bean. A null bean is ignored and leaves the previous media bound.
     */
    private void bindMedia(MediaBean mb) {
        if (mb != null) {
            setDataSource(mb);
            // Passing VISIBLE only for locked media shows the lock flag for those; every other
            // bean hides it.
            setOverlayVisibility(false, mb.getLocked() != null && mb.getLocked() ?
                    VISIBLE :
                    GONE);
            if (likeController != null) {
                likeController.setTipVisibility(GONE);
            }
            setRankMarkViewVisible(true);
            enableTopCornerView = false;
            setVideoPath(mb.getVideo());
            loadCoverImage();
            resetProgressUi();
            if (seekProgressBar != null) {
                // The seek bar gets the duration in seconds (0 when unknown) and the video URL, or
                // null when that URL is empty.
                seekProgressBar.setDurationAndUrl(mediaBean != null && mediaBean.getTime() != null ? mediaBean.getTime() : 0,
                        TextUtils.isEmpty(mediaBean != null ? mediaBean.getVideo() : "") ? null : mediaBean.getVideo());
            }
        }
    }

    /**
     * Handles single taps from the like gesture handler. In normal mode with seeking allowed, a
     * tap in the bottom fifth toggles the seek controls and is consumed. Before layout the height
     * falls back to the screen width. With a height of 1000, taps below y 800 qualify, and they
     * are consumed even when no seek bar exists.
     */
    private boolean handleBottomTouch(MotionEvent event) {
        // 点击底部区域时切换进度控制栏
        int targetH = getHeight();
        if (targetH <= 0) {
            targetH = DisplayUtils.getScreenWidth(BaseApplication.getApplication());
        }
        if (videoMode == 0 && isSeekAllowed() &&
                event.getY() > targetH * 0.8f) {
            if (seekProgressBar != null) {
                seekProgressBar.toggleControls();
            }
            return true;
        }
        return false;
    }

    private boolean isSeekAllowed() {
        return !disallowSeek;
    }

    private boolean isBufferVisible() {
        return bufferAnimView != null && bufferAnimView.getVisibility() == View.VISIBLE;
    }

    public void setShowSmallOrBigDoubleClickToLikeTips(boolean isShowLikeTips) {
        this.showLikeTips = isShowLikeTips;
    }

    private void notifyProgressOutside() {
        if (playProgressOutside != null) {
            playProgressOutside.onClickHandled();
        }
    }

    /**
     * Reaching the switch needs normal mode, a bean, seeking allowed, the corner disabled and a
     * known duration. The label then hides while playing and shows otherwise. getIjkPlayState
     * reports buffering as 2, so the label also shows during buffering.
     */
    private void updateDurationText() {
        // 只支持普通模式
        if (videoMode != 0 || mediaBean == null ||
                disallowSeek) {
            hideDurationText();
            return;
        }
        if (enableTopCornerView) {
            hideDurationText();
        } else {
            Integer duration = mediaBean.getTime();
            if (duration == null) {
                hideDurationText();
                return;
            }
            switch (getIjkPlayState()) {
                case 1:
                    hideDurationText();
                    break;
                default:
                    showDuration(duration);
                    break;
            }
        }
    }

    /**
     * Does nothing unless the corner is enabled. Outside normal mode the corner is hidden; in
     * normal mode its visibility follows the state from getIjkPlayState.
     */
    private void updateTopCorner() {
        if (!enableTopCornerView) {
            return;
        }
        if (videoMode != 0) {
            // 非普通模式
            hideControls();
        } else {
            switch (getIjkPlayState()) {
                case 1:
                    // While playing, a visible or not yet inflated corner gets a fresh hide
                    // countdown, and a hidden corner only cancels the timer so it stays hidden.
                    if (topCornerView == null || topCornerView.getVisibility() == VISIBLE) {
                        startHideTimer();
                    } else {
                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }
                    }
                    break;
                // While stopped, paused or buffering, the corner stays shown with no countdown
                // running.
                case 2:
                case 3:
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                    showControls();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counts down 10000 in ticks of 1000 that do nothing. Each call restarts the whole countdown,
     * so a corner shown again gets the full time.
     */
    private void startHideTimer() {
        // 10秒后隐藏
        if (hideTimer == null) {
            hideTimer = new CountDownTimer(10000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The finish step is posted to this view's message queue and checks the state
                    // again, so a pause or stop during the countdown leaves the corner visible.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (getIjkPlayState() == 1) {
                                hideControls();
                            }
                        }
                    });
                }
            };
            hideTimer.start();
        } else {
            hideTimer.cancel();
            hideTimer.start();
        }
    }

    /**
     * Builds the header string for the proxy: a user agent from the app version and a referer from
     * the bean's page URL, encoded by HeaderEncoder. start passes the result with the new source.
     * Returns null only for a null bean.
     */
    private String buildProxyUrl(MediaBean mediaBean) {
        String url = null;
        if (mediaBean != null) {
            requestHeaders.put("User-Agent", "meipai-android-" + AppUtils.getAppVersionName());
            requestHeaders.put("Referer", mediaBean.getUrl());
            url = HeaderEncoder.encode(requestHeaders);
        }
        return url;
    }

    /**
     * Takes seconds. Values above 60 are formatted by DateTimeUtils in milliseconds, so 75 becomes
     * 75000; 60 and below go raw into the media_duration string.
     */
    private void showDuration(int duration) {
        if (durationText != null) {
            if (duration > 60) {
                String durationFormat = DateTimeUtils.formatDuration(duration * 1000);
                durationText.setText(durationFormat);
            } else {
                durationText.setText(getResources().getString(R.string.media_duration, duration));
            }
            durationText.setVisibility(VISIBLE);
        }
    }

    /**
     * Stores the slot size and adds the texture view at index 0, so every later overlay sits above
     * it. It starts at 1 by 1, centered, and gets its size later through setTargetSize.
     * addViewInLayout adds it without requesting a layout pass while the view is being built.
     */
    private void initVideoSize(int maxW, int maxH) {
        viewWidth = maxW;
        viewHeight = maxH;
        setBackgroundColor(getResources().getColor(R.color.color262626));
        videoView = new VideoPlayerTextureView(getContext());
        LayoutParams videoLayoutParams = new LayoutParams(1, 1);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setId(ViewIdUtils.generateId());
        addViewInLayout(videoView, 0, videoLayoutParams);
        bindPlayerListeners();
    }

    private void setProgressBar(boolean progressBarVisble, int progress) {
        if (progressBar != null) {
            setPlayProgressBarVisible(progressBarVisble);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Hands the current position to the like controller's tip, except in small-window mode or with
     * no bean. With showLikeTips false the tip is placed in the parent, or in this view when there
     * is no parent; otherwise it goes in this view.
     */
    private void showLikeGuide(int duration) {
        if (likeController != null) {
            if (videoMode != 1 && mediaBean != null) {
                ViewGroup root;
                if (!showLikeTips) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent == null) {
                        parent = this;
                    }
                    root = parent;
                } else {
                    root = this;
                }
                likeController.updateTip(root, this, mediaBean, duration, showLikeTips);
            }
        }
    }

    private void setViewsVisibility(int visibility) {
        updateViewState(visibility, true);
    }

    /**
     * Remaining seconds come from the percent in integer arithmetic: 30 s at 90 percent leaves 3
     * and asks for recommendations, while 30 s at 83 percent gives 510 / 100 = 5, which is not
     * below five. The flag makes the request happen once per play.
     */
    private void checkRecommendRequest(int progress) {
        if (!isRecommendRequested() && mediaBean != null && mediaBean.getTime() != null) {
            long leftSeconds = mediaBean.getTime().longValue() * (100 - progress) / 100L;
            if (5.0F > leftSeconds) {
                // 请求推荐数据
                setHasRequsetRecommendFlag(true);
                if (getPlayProgressOutSide() != null) {
                    getPlayProgressOutSide().onRequestRecommend(true);
                }
            }
        }
    }

    /**
     * Entering small-window mode swaps to the small play icon and halves the thin bar's height;
     * leaving doubles it, so 4 px becomes 2 and then 4 again.
     */
    private void updateSmallWindowLayout(boolean isSmallWindow) {
        if (playButton != null) {
            GlideLoader.setImageResource(playButton,
                    isSmallWindow ? R.drawable.ic_small_window_play
                            : R.drawable.ic_media_play);
        }
        if (progressBar != null) {
            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
            layoutParams.height = isSmallWindow ? layoutParams.height / 2 : layoutParams.height * 2;
            progressBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reports 2 when the texture view is missing or buffering, otherwise playState, so the
     * duration label and the top corner treat buffering like a stop.
     */
    private int getIjkPlayState() {
        return videoView != null && !videoView.isPlayerBuffering() ? getPlayState() :
                2;
    }

    /**
     * In full screen the seek bar's full-screen button stands in for the play button; elsewhere
     * the real button's visibility counts, and GONE when it does not exist.
     */
    private int getPlayButtonVisibility() {
        int playButtonVisibility;
        if (videoMode == 2) {
            playButtonVisibility = seekProgressBar != null && seekProgressBar.isFullScreenButtonShowing() ?
                    VISIBLE :
                    GONE;
        } else {
            playButtonVisibility = playButton != null ? playButton.getVisibility() : GONE;
        }
        return playButtonVisibility;
    }

    /**
     * 获取视频的宽高尺寸比
     */
    private float getPicRatio() {
        return MediaCompat.getMediaRatio(mediaBean, !ignoreMaxVideoSizeLimit);
    }

    /**
     * XML constructor: it uses the screen width for both sides, so the slot is square and
     * updateLayoutSize lets the media ratio decide the height.
     */
    public MPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int w = DisplayUtils.getScreenWidth(BaseApplication.getApplication());
        initVideoSize(w, w);
    }

    /**
     * The full-screen flag moves the duration label's top margin from 48 dp to 9 dp.
     */
    public MPVideoView(Context context, int maxW, int maxH,
                       boolean isFullScreen) {
        super(context);
        this.isFullScreen = isFullScreen;
        initVideoSize(maxW, maxH);
    }

    /**
     * 加载封面图
     */
    public void loadCoverImage() {
        // Uses the loader set through setOnFeedlineImageLoader, or else a GlideImageLoader created
        // on first use.
        if (mediaBean != null) {
            String url = mediaBean.getCover_pic();
            if (feedlineImageLoader == null) {
                feedlineImageLoader = new GlideImageLoader(null);
            }
            feedlineImageLoader.loadImage(this.coverView, url);
        }
    }

    /**
     * 是否循环播放
     */
    public boolean isLoopingPlay() {
        // needLooping forces looping. Otherwise the view loops outside normal mode, and in normal
        // mode only while isAutoPlaying is false. In this class isAutoPlaying returns false, so
        // the result is true in every mode unless a subclass overrides it.
        boolean flag;
        if (needLooping) {
            flag = true;
        } else {
            if (!isFullScreen) {
                flag = videoMode != 0 ||
                        !isAutoPlaying();
            } else {
                flag = videoMode != 0 ||
                        !isAutoPlaying();
            }
        }
        return flag;
    }

    public boolean isAutoPlaying() {
        return false;
    }

    /**
     * True when the texture view reports ready, idle, paused or completed.
     */
    @Override
    public boolean isActive() {
        return isReady() || isStopped() || isPlayerReady() || isPlayerPaused() || isPlayerCompleted();
    }

    @Override
    public boolean isPausedByUser() {
        return clickPaused;
    }

    /**
     * 缓冲动画未显示时启动缓冲计时
     */
    @Override
    public void prepareForAutoPlay() {
        if (!isBufferVisible()) {
            startMediaTicker();
        }
    }

    @Override
    public void refreshPlayer() {
        bindPlayerListeners();
    }

    /**
     * Removes the button only when this view is its parent, so a button hosted elsewhere stays
     * there; the button is returned either way.
     */
    public View detachPlayButton() {
        if (playButton != null && playButton.getParent() == this) {
            removeView(playButton);
        }
        return playButton;
    }

    /**
     * Adds the button only when it has no parent, 80 dp square, directly above the cover. With the
     * cover at index 1 the button goes to 2, and with no cover -1 + 1 puts it at 0. The rule value
     * -1 is RelativeLayout.TRUE.
     */
    public View attachPlayButton() {
        if (playButton != null) {
            if (playButton.getParent() == null) {
                int playBtnSize = DisplayUtils.dip2px(BaseApplication.getApplication(), 80f);
                LayoutParams playButtonParams = new LayoutParams(playBtnSize, playBtnSize);
                playButtonParams.getRules()[CENTER_IN_PARENT] = -1;
                addView(playButton, this.getIndexOfCoverView() + 1, playButtonParams);
            }
        }
        return playButton;
    }

    public void showVideoView() {
        if (videoView != null) {
            videoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Makes the seek controls follow the play button. It needs seeking allowed, a seek bar and a
     * play button, and otherwise returns without change.
     */
    public void updatePlayButtonState() {
        if (!isSeekAllowed()) {
            return;
        }
        if (seekProgressBar == null) {
            return;
        }
        if (playButton == null) {
            return;
        }
        int playButtonVisibility = getPlayButtonVisibility();
        // In small-window mode a visible play button leaves the controls mode unchanged.
        if (videoMode != 1 || playButtonVisibility == GONE) {
            seekProgressBar.setControlsVisibleMode(playButtonVisibility);
        }
        // While the controls show, the thin bar hides and their automatic hiding is cancelled, so
        // both don't appear at once.
        if (seekProgressBar.isControlsShowing()) {
            setPlayProgressBarVisible(false);
            seekProgressBar.cancelHideControls();
        } else {
            setPlayProgressBarVisible(true);
        }
    }

    /**
     * 显示主页的右上角的控制区
     */
    public void showControls() {
        // Inflates the corner on first use, shows it and refreshes the duration label; while
        // playing it also arms the 10-second hide countdown.
        View topCorner = inflateTopCorner();
        if (topCorner != null && topCorner.getVisibility() != View.VISIBLE) {
            topCorner.setVisibility(View.VISIBLE);
        }
        updateDurationText();
        if (getIjkPlayState() == 1) {
            startHideTimer();
        }
    }

    /**
     * 隐藏主页的右上角的控制区
     */
    public void hideControls() {
        View topCorner = inflateTopCorner();
        if (topCorner != null && topCorner.getVisibility() == View.VISIBLE) {
            topCorner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 渲染主页的右上角的控制区
     *
     * @return 渲染生成的View
     */
    public View inflateTopCorner() {
        // Inflates the stub once and returns the cached view afterwards, or null when
        // initTopCornerStub never ran. The layout transition fades the stub's children in and out
        // over 1000. Any exception while building the transition is dropped, so the corner is
        // still returned without animation.
        if (topCornerView != null) {
            return topCornerView;
        }
        if (topCornerStub != null) {
            ViewGroup root = (ViewGroup) topCornerStub.inflate();
            topCornerView = root.findViewById(R.id.view_top_corner);
            try {
                final Animator animIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
                animIn.setDuration(1000L);

                final Animator animOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
                animOut.setDuration(1000L);
                LayoutTransition t = new LayoutTransition();
                t.setAnimator(LayoutTransition.APPEARING, animIn);
                t.setAnimator(LayoutTransition.DISAPPEARING, animOut);
                root.setLayoutTransition(t);
            } catch (Exception e) {
            }
            return topCornerView;
        } else {
            return null;
        }
    }

    public boolean isRecommendRequested() {
        return requestRecommendFlag;
    }

    /**
     * 进入全屏模式
     */
    public void enterFullScreen() {
        // Acts only when not already in full screen and at least one listener is registered.
        // Looping, the play button, the label, the corner and the lock flag are updated for mode 2
        // and the player is resumed before the listeners are told, so they observe the new mode.
        if (videoMode != 2 && showHideListeners != null && !showHideListeners.isEmpty()) {
            videoMode = 2;
            wasShown = true;
            setLooperPlay(isLoopingPlay());
            playButton.setVisibility(isReady() ? GONE : VISIBLE);
            updateDurationText();
            updateTopCorner();
            setOverlayVisibility(false, GONE);
            resume();
            // 发送全屏进入通知
            for (FullScreenListener listener : showHideListeners) {
                listener.onEnterFullScreen();
            }
        }
    }

    /**
     * 退出全屏模式
     */
    public void exitFullScreen() {
        // Reverses enterFullScreen. The lock flag reappears only when the seek bar's full-screen
        // button is showing, and with seeking disallowed the controls are forced hidden before
        // playback resumes and the listeners hear about it.
        if (videoMode == 2 && showHideListeners != null && !showHideListeners.isEmpty()) {
            videoMode = 0;
            setLooperPlay(isLoopingPlay());
            boolean hasContorls = seekProgressBar != null && seekProgressBar.isFullScreenButtonShowing();
            if (playButton != null) {
                playButton.setVisibility(isReady() ? GONE : VISIBLE);
            }
            updateDurationText();
            updateTopCorner();
            setOverlayVisibility(false, hasContorls ? VISIBLE : GONE);
            if (!isSeekAllowed() && seekProgressBar != null) {
                seekProgressBar.cancelHideControls();
                seekProgressBar.setControlsVisibleMode(View.GONE);
            }
            resume();
            // 发送全屏退出通知
            for (FullScreenListener listener : showHideListeners) {
                listener.onExitFullScreen();
            }
        }
    }

    /**
     * Leaving is delegated to the seek bar. The method returns true in full screen even when there
     * is no seek bar to delegate to.
     */
    public boolean exitFullScreenIfNeeded() {
        if (videoMode == 2) {
            if (seekProgressBar != null) {
                seekProgressBar.exitFullScreen();
            }
            return true;
        }
        return false;
    }

    /**
     * 是否可以变换到全屏模式
     */
    public boolean canShowSeekBar() {
        // The full-screen button is offered only outside small-window mode, after a start, while
        // not buffering, with a listener registered, and for media whose ratio is not exactly 1.
        float picRatio = getPicRatio();
        return videoMode != 1 &&
                getPlayState() != 2 &&
        !videoView.isPlayerBuffering() && showHideListeners != null
        && !showHideListeners.isEmpty() && picRatio != 1f;
    }

    /**
     * Only stores the state; callers refresh the overlays themselves.
     */
    public void setPlayState(int playState, String... objects) {
        this.playState = playState;
    }

    /**
     * The seek controls of the given height show or hide: the lock flag moves up above them or
     * back down.
     */
    public void setPlayState(int controlsHeight, boolean controlsVisible) {
        if (lockFlagView != null) {
            lockFlagView.updateBottomMargin(controlsHeight, controlsVisible);
        }
    }

    /**
     * The lock flag shows only over a locked media; animate fades it in.
     */
    private void setOverlayVisibility(boolean animate, int visibility) {
        boolean locked = mediaBean != null && mediaBean.getLocked() != null && mediaBean.getLocked();
        if (visibility == VISIBLE && locked) {
            // Created on first need, with 8 dp margins, added last so it draws above the other
            // children, and wired to the current unlock handler.
            if (lockFlagView == null) {
                int margin = DisplayUtils.dip2px(getContext(), 8f);
                lockFlagView = new MediaLockedFlagView(getContext(), margin, margin);
                lockFlagView.setOnClickListener(unlockHandler);
                addViewInLayout(lockFlagView, -1, lockFlagView.getLayoutParams());
            }
            // With animate, the flag fades in from alpha 0 to 1; without it, the flag just
            // appears.
            if (animate) {
                lockFlagView.setAlpha(0f);
                lockFlagView.animate().alpha(1f).start();
            }
            lockFlagView.setVisibility(VISIBLE);
        } else if (lockFlagView != null) {
            lockFlagView.setVisibility(GONE);
        }
    }

    /**
     * A tap on the lock flag asks to unlock the media.
     */
    public void setMediaUnlockHandler(MediaUnlockHandler unlockHandler) {
        this.unlockHandler = unlockHandler;
        // A flag created later picks up the stored handler in setOverlayVisibility.
        if (lockFlagView != null) {
            lockFlagView.setOnClickListener(unlockHandler);
        }
    }

    /**
     * Shows the bound media's cover and, while it is locked, its lock flag.
     */
    public void prepare() {
        loadCoverImage();
        setOverlayVisibility(false, VISIBLE);
    }

    /**
     * Leaves the player to the media detail page, which takes it over for the same video.
     */
    public void prepareEnterMediaDetail() {
        if (videoView != null) {
            videoView.detachPlayer(true);
        }
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isTallPicture() {
        return getPicRatio() < 1f;
    }

    @Override
    public int getVideoMode() {
        return videoMode;
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    public View getSeekProgressBarView() {
        return seekProgressBar == null ? null : seekProgressBar.getView();
    }

    public final String getCurrentPlayingTimeString() {
        return DateTimeUtils.formatDuration(currentTime);
    }

    public final int getCurrentTime() {
        return currentTime;
    }

    /**
     * 获取封面view
     */
    public ImageView getCoverView() {
        return coverView;
    }

    /**
     * 获取封面view在子view中的位置
     */
    public int getIndexOfCoverView() {
        // Linear scan over the children, returning -1 when the cover is not one of them.
        int index;
        for (index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (coverView != null && child == coverView) {
                return index;
            }
        }
        return -1;
    }

    /**
     * 获取媒体数据
     */
    @Override
    public MediaBean getMediaBean() {
        return mediaBean;
    }

    /**
     * 获取播放按钮
     */
    @Nullable
    public ImageView getPlayButton() {
        return playButton;
    }

    public int getPlayCount() {
        return playCount;
    }

    public PlayProgressOutsideListener getPlayProgressOutSide() {
        return playProgressOutside;
    }

    public VideoPlayerTextureView getVideoView() {
        return videoView;
    }

    @Override
    public int getViewVisibility() {
        return getVisibility();
    }

    public void setCoverViewVisility(boolean isVisibile) {
        if (coverView != null) {
            coverView.setVisibility(isVisibile ? View.VISIBLE : View.GONE);
        }
    }

    public void setDataSource(MediaBean mb) {
        // The tracker is stopped when the media id changes. A null old id counts as -1 and a null
        // new id as 0, so two beans without ids still count as different.
        if ((mediaBean != null && mediaBean.getId() != null ? mediaBean.getId().longValue() : -1L)
                != (mb != null && mb.getId() != null ? mb.getId().longValue() : 0L) && videoView != null) {
            // 视频id不一样，清除进度
            VideoProgressTracker tracker = videoView.getVideoProgress();
            if (tracker != null) {
                tracker.stop();
            }
        }
        mediaBean = mb;
    }

    public void setDisallowSeek(boolean flag) {
        disallowSeek = flag;
    }

    public void setEnableTopCornerView(boolean flag) {
        enableTopCornerView = flag;
    }

    public void setHasRequsetRecommendFlag(boolean flag) {
        requestRecommendFlag = flag;
    }

    public void setIgnoreMaxVideoSizeLimit(boolean ignoreMaxVideoSizeLimit) {
        this.ignoreMaxVideoSizeLimit = ignoreMaxVideoSizeLimit;
    }

    public void setIsFromScroll(boolean isFromScroll) {
        this.isFromScroll = isFromScroll;
    }

    /**
     * The mode must change first because canShowSeekBar, looping and the label all read it.
     * Entering small-window mode also hides the like tip.
     */
    public void setIsShowSmallWindow(boolean showSmallWindow) {
        videoMode = showSmallWindow ? 1 : 0;
        // 小窗口下的布局
        updateSmallWindowLayout(showSmallWindow);
        setLooperPlay(isLoopingPlay());
        if (seekProgressBar != null) {
            seekProgressBar
                    .setFullScreenButtonVisibility(canShowSeekBar() ? VISIBLE
                            : View.GONE);
        }
        updateDurationText();
        if (showSmallWindow && likeController != null) {
            likeController.hideTip();
        }
        // The play-button state is refreshed in every case except leaving small-window mode after
        // an error.
        if (showSmallWindow || !errorOccurred && !showSmallWindow) {
            updatePlayButtonState();
        }
    }

    public void setLooperPlay(boolean isLooper) {
        if (videoView != null) {
            videoView.setIsNeedLoopingFlag(isLooper);
        }
    }

    public void setOnCompletionListener(MTMediaPlayer2.OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }

    /**
     * 设置ImageLoader（可由外面进行改造替换）
     */
    public void setOnFeedlineImageLoader(@NonNull FeedlineImageLoader loader) {
        feedlineImageLoader = loader;
    }

    public void setOnNetworkMessage(NetworkMessageListener networkMessageListener) {
        this.networkMessageListener = networkMessageListener;
    }

    public void setOnPlayListener(ViewFilter playListener) {
        this.playListener = playListener;
    }

    public void setOnPreparedListener(MPVideoView.PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnProgressChangedListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setOnStartPlayListener(StartPlayListener startPlayListener) {
        this.startPlayListener = startPlayListener;
    }

    /**
     * Hiding works in any mode and showing works outside full screen, as long as seeking is not
     * disallowed; a request to show in full screen leaves the bar as it is.
     */
    public void setPlayProgressBarVisible(boolean show) {
        if (progressBar != null) {
            // 满屏时不显示进度条，禁止拖动时不改变
            if ((!show || videoMode != 2)
                    && !disallowSeek) {
                progressBar.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    public void setPlayProgressOutSide(PlayProgressOutsideListener playProgressOutsideListener) {
        playProgressOutside = playProgressOutsideListener;
    }

    public void setProgressVisibleStateListener(ProgressVisibleListener progressVisibleListener) {
        this.progressVisibleListener = progressVisibleListener;
    }

    public void setRankMarkView(RankMarkHolder rankMarkView) {
        this.rankMarkView = rankMarkView;
    }

    public void setRankMarkViewVisible(boolean flag) {
        if (rankMarkView != null) {
            rankMarkView.setVisible(flag, false);
        }
    }

    @Override
    public void setStatisticsPlayFrom(int statisticsPlayFrom) {
        this.statisticsPlayFrom = statisticsPlayFrom;
    }

    /**
     * 设置视频布局
     */
    public void setVideoLayout(int layout) {
        if (videoView != null) {
            videoView.setVideoLayout(layout);
        }
    }

    /**
     * 设置视频路径
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoStateListener(VideoStateListener videoStateListener) {
        this.videoStateListener = videoStateListener;
    }

    /**
     * 进行右上角的布局生成处理
     */
    public MPVideoView initTopCornerStub() {
        // Adds the stub once, top-right, pointing at the media_top_corner layout; inflation waits
        // until inflateTopCorner is called.
        if (topCornerStub == null) {
            topCornerStub = new ViewStub(getContext());
            topCornerStub.setLayoutResource(R.layout.media_top_corner);
            LayoutParams topCornerParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            topCornerParam.addRule(ALIGN_PARENT_RIGHT);
            topCornerParam.addRule(ALIGN_PARENT_TOP);
            addViewInLayout(topCornerStub, -1, topCornerParam);
        }
        return this;
    }

    @Override
    protected boolean isPlayButtonShowing() {
        return playButton != null && playButton.getVisibility() == View.VISIBLE && !isReady();
    }

    @Override
    public float getCurrentRation() {
        return getRotation();
    }

    /**
     * 初始化进度条
     */
    public MPVideoView initProgressBar() {
        if (progressBar == null) {
            // Anonymous subclass that forwards each progress and visibility change to
            // progressListener, including resets and calls from setPlayProgressBarVisible.
            progressBar = new ProgressBar(getContext(), null,
                    android.R.attr.progressBarStyleHorizontal) {

                @Override
                public void setProgress(final int progress) {
                    super.setProgress(progress);
                    if (progressListener != null) {
                        progressListener.onProgressChanged(progress);
                    }
                }

                @Override
                public void setVisibility(final int v) {
                    super.setVisibility(v);
                    if (progressListener != null) {
                        progressListener.onProgressBarVisibilityChanged(MPVideoView.this, v);
                    }
                }
            };
            // The bar starts hidden; resetProgressUi shows it when media is bound.
            setPlayProgressBarVisible(false);
            LayoutParams progressBarParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    DisplayUtils.dip2px(getContext(), 2f));
            progressBarParams.getRules()[ALIGN_PARENT_BOTTOM] = -1;
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_media_playing));
            // A maximum of 100 matches the percent values from onPlayProgress.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            addViewInLayout(progressBar, -1, progressBarParams);
        }

        return this;
    }

    /**
     * 初始化显示时长的view
     */
    public MPVideoView initDurationText() {
        if (durationText == null) {
            durationText = new TextView(getContext());
            durationText.setBackgroundResource(R.drawable.media_duration_bg);
            durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            durationText.setGravity(Gravity.CENTER);
            durationText.setTextColor(getResources().getColor(R.color.white80));
            int durationTextWidth = DisplayUtils.dip2px(getContext(), 44f);
            int durationTextHeight = DisplayUtils.dip2px(getContext(), 24f);
            LayoutParams durationTextParams = new LayoutParams(durationTextWidth, durationTextHeight);
            int topMargin = isFullScreen ? 9 : 48;
            durationTextParams.topMargin = DisplayUtils.dip2px(getContext(), topMargin);
            durationTextParams.rightMargin = DisplayUtils.dip2px(getContext(), 4f);
            durationTextParams.getRules()[ALIGN_PARENT_TOP] = -1;
            durationTextParams.getRules()[ALIGN_PARENT_RIGHT] = -1;
            durationText.setVisibility(GONE);
            addViewInLayout(durationText, -1, durationTextParams);
        }
        return this;
    }

    /**
     * 缓冲动画view的生成
     */
    public MPVideoView initBufferAnim() {
        // Rebuilt when missing or detached, as a hidden full-width bar 3 dp tall, and the
        // buffering controller is reset along with it.
        if (bufferAnimView == null || bufferAnimView.getParent() == null) {
            bufferAnimView = new VideoBufferAnimView(getContext());
            bufferAnimView.setVisibility(GONE);
            LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils
                    .dip2px(3f));
            addViewInLayout(bufferAnimView, -1, lp2);
            resetMediaTicker();
        }
        return this;
    }

    /**
     * Cancels any pending buffering display and gives the controller a start offset of 1000 for
     * the next showBuffering.
     */
    public void resetMediaTicker() {
        mediaDelegate.cancel();
        mediaDelegate.setStartOffset(1000);

    }

    /**
     * 封面创建
     */
    public MPVideoView initCoverView() {
        // An existing cover that was only detached is reused. Because it fills the view and is
        // added after the texture view, it covers the video until hidden.
        if (coverView == null || coverView.getParent() == null) {
            if (coverView == null) {
                coverView = new ImageView(getContext());
            }
            LayoutParams coverViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addViewInLayout(coverView, -1, coverViewParam);
        }
        return this;
    }

    /**
     * 播放按钮创建
     */
    public MPVideoView initPlayButton(final int visibility,
                                      boolean isCircleTouchHandleEnabled) {
        // The button is created once. Its tap is forwarded as onClick on this view, so it goes
        // through the rapid-click guard and handleViewClick. The visibility is applied on every
        // call, and completion, error and pause all pass true to reattach it.
        if (playButton == null) {
            playButton = new ImageView(getContext());
            playButton.setScaleType(ImageView.ScaleType.CENTER);
            GlideLoader.setImageResource(playButton,R.drawable.ic_media_play);
            playButton.setDuplicateParentStateEnabled(false);
            playButton.setClickable(true);
            playButton.setFocusable(true);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MPVideoView.this.onClick(MPVideoView.this);
                }
            });
        }

        playButton.setVisibility(visibility);

        if (isCircleTouchHandleEnabled) {
            attachPlayButton();
        }
        return this;
    }

    /**
     * 初始化进度条操作栏
     */
    public MPVideoView initSeekBar() {
        if (seekProgressBar == null) {
            // Created with this view as host, with the controls hidden at first, and aligned to
            // the bottom.
            seekProgressBar = new MediaProgressController(getContext(), this);
            seekProgressBar.setControlsVisibleMode(View.GONE);
            LayoutParams seekBarParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            seekBarParam.addRule(ALIGN_PARENT_BOTTOM);
            addViewInLayout(seekProgressBar.getView(), -1, seekBarParam);
        }
        return this;
    }

    /**
     * 依次创建封面、播放按钮、缓冲动画、时长、进度条、操作栏和右上角布局
     */
    public void initViews(int playButtonVisibility, boolean attachPlayButton) {
        // The cover must exist before the play button, because attaching the button places it just
        // above the cover's index.
        initCoverView();
        initPlayButton(playButtonVisibility, attachPlayButton);
        initBufferAnim();
        initDurationText();
        initProgressBar();
        initSeekBar();
        initTopCornerStub();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Each completion cancels buffering, counts a loop, notifies the completion listener, and
     * resets the thin bar and seek controls to zero.
     */
    @Override
    public boolean onCompletion(MTMediaPlayer2 mp) {
        // 关闭缓冲器
        mediaDelegate.cancel();
        playCount++;

        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
        // Without looping, the outside listener hears of the completion, the cover returns and the
        // full-screen button hides.
        if (!isLoopingPlay()) {
            if (playProgressOutside != null) {
                playProgressOutside.onPlayCompleted(true);
            }
            setCoverViewVisility(true);
            if (seekProgressBar != null) {
                seekProgressBar.setFullScreenButtonVisibility(View.GONE);
            }
        }
        // 显示进度条目
        setProgressBar(true, 0);
        if (seekProgressBar != null) {
            seekProgressBar.cancelHideControls();
            seekProgressBar.setControlsVisibleMode(View.GONE);
            seekProgressBar.setDurationAndUrl(mediaBean != null && mediaBean.getTime() != null ? mediaBean.getTime() : 0,
                    TextUtils.isEmpty(mediaBean != null ? mediaBean.getVideo() : "") ? null : mediaBean.getVideo());
            seekProgressBar.setProgress(0, 0);
        }
        if (videoStateListener != null) {
            videoStateListener.onCompletion(isLoopingPlay());
        }
        boolean tipsShowed = false;
        // The context is cast to FragmentActivity, so this view must live in one. A tip shown at
        // completion, or looping being off, brings back the play button and stops playback, so a
        // looping video also halts when a tip appears.
        FragmentActivity activity = ((FragmentActivity) getContext());
        if (activity != null && !activity.isFinishing()) {
            tipsShowed = NotificationTips.showMediaPlayTips(activity, activity.getSupportFragmentManager(),
                    getMediaBean(), -1, true);
            if (tipsShowed || !isLoopingPlay()) {
                initPlayButton(VISIBLE, true);
                stop();
            }
        }
        return false;
    }

    @Override
    public boolean onError(MTMediaPlayer2 mp, int what, int extra) {
        // The extra code is converted with VideoPlayer.toSignedShort before logging. Any error
        // moves to state 2, shows the cover and play button, hides buffering and tells the state
        // listener; the method always returns false.
        int errorCode = VideoPlayer.toSignedShort(extra);
        Log.e("MPVideoView", "Error: " + what + "," + errorCode);
        if (playStatistics != null) {
            playStatistics.logWarn("Error: " + what + "," + errorCode);
        }
        setPlayState(2);
        playing = false;
        errorOccurred = true;
        setCoverViewVisility(true);
        initPlayButton(VISIBLE, true);
        updateViewState(VISIBLE, false);
        updateTopCorner();
        cancelMediaTicker();
        if (videoStateListener != null) {
            videoStateListener.onError(what);
        }
        // Codes 400 and 403 get their own toasts, 404, 500 and 888400 share the download-failed
        // toast, 10000 gets the play-error toast, and every other code shows none.
        switch (what) {
            case 400:
                UiHelper.showToastById(R.string.local_net_error);
                break;
            case 403:
                UiHelper.showToastById(R.string.video_error_403);
                break;
            case 404:
            case 500:
            case 888400:
                UiHelper.showToastById(R.string.video_download_failed);
                break;
            case 10000:
                UiHelper.showToastById(R.string.video_play_error);
                break;
            default:
                break;
        }
        // Codes 403, 888400 and 10000 hide the texture view and zero the bar. Code 900 clears the
        // cache and offers a dialog whose positive button calls start. Code 10010 on a mobile
        // network shows the network dialog.
        switch (what) {
            case 403:
            case 888400:
                videoView.setVisibility(GONE);
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                break;
            case 900:
                // SD卡内容不足
                if (!errorDialogShown) {
                    // Set before the dialog is built, so further 900 errors are ignored until the
                    // dialog's dismiss callback clears the flag.
                    errorDialogShown = true;
                    // 清空缓存目录
                    CacheManager.getInstance(BaseApplication.getApplication()).clearAll();
                    // 没有SD卡或空间不足提示
                    try {
                        FragmentActivity activity = ((FragmentActivity) getContext());
                        CommonAlertDialogFragment.AlertDialogBuilder alertDialogBuilder = new CommonAlertDialogFragment.AlertDialogBuilder(activity);
                        CommonAlertDialogFragment baseAlertDialogFragment = alertDialogBuilder
                                .setMessage(getResources().getString(R.string.sdcard_unenough_unload_1)
                                        + "\n" + getResources().getString(R.string.sdcard_unenough_unload_2))
                                .setPositiveButton(R.string.goon_play, new CommonAlertDialogFragment.ButtonClickListener() {
                                    @Override
                                    public void onClick(int id) {
                                        start();
                                    }
                                }).setOnDismissListener(new CommonAlertDialogFragment.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        errorDialogShown = false;
                                    }
                                }).create();
                        baseAlertDialogFragment.show(activity.getSupportFragmentManager(),
                                CommonAlertDialogFragment.TAG);
                    } catch (Exception e) {
                        Debug.w(e);
                    }
                }
                break;
            case 10000:
                videoView.setVisibility(GONE);
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                break;
            case 10010:
                if (getContext() != null && MobileNetUtils.isMobileNetwork()) {
                    // 显示非wifi网络的相关提示
                    MobileNetUtils.showNetworkDialog((FragmentActivity) getContext(), new MobileNetUtils.DismissListener() {
                        @Override
                        public void onDismiss(final MobileNetUtils.DismissType type) {
                            // Continuing turns auto play on, then either lets
                            // networkMessageListener resume this view or calls start directly.
                            if (type == MobileNetUtils.DismissType.GOON) {
                                PlaybackFlag.setAutoPlayEnabled(true);
                                if (networkMessageListener != null) {
                                    networkMessageListener.onPlayerReady(MPVideoView.this);
                                } else {
                                    start();
                                }
                            }
                        }
                    }, false);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void onRelease(boolean isRelease) {

    }

    /**
     * Sets state 3 and detaches the player from the view. With removePicture, stop follows; it
     * goes ahead because the state is no longer 2. Returns false only when there is no texture
     * view.
     */
    public boolean pausePlayer(boolean removePicture) {
        if (videoView != null) {
            setPlayState(3);
            videoView.detachPlayer(false);
            if (removePicture) {
                stop();
            }
            return true;
        }
        return false;
    }

    public boolean isReady() {
        return videoView.isPlayerReady();
    }

    @Override
    public boolean isStopped() {
        return videoView.isPlayerIdle();
    }

    /**
     * Outside full screen, or when hiding, the lock flag and play button follow the visibility.
     * While playing, the button shows only when buffering and the visibility is VISIBLE. While
     * stopped or paused it shows unless the visibility is GONE. In any other state it copies the
     * visibility. The rank mark and label are then refreshed, and checkingState also resyncs the
     * seek controls.
     */
    public void updateViewState(int visibility, boolean checkingState) {
        int ijkState = getPlayState();
        if (visibility == View.GONE || videoMode != 2) {
            setOverlayVisibility(false, visibility);
            if (playButton != null) {
                switch (ijkState) {
                    case 1:
                        if (videoView.isPlayerBuffering() && visibility == View.VISIBLE) {
                            playButton.setVisibility(VISIBLE);
                        } else {
                            playButton.setVisibility(GONE);
                        }
                        break;
                    case 2:
                    case 3:
                        if (visibility != View.GONE) {
                            playButton.setVisibility(VISIBLE);
                        }
                        break;
                    default:
                        playButton.setVisibility(visibility);
                        break;
                }
            }
        }

        setRankMarkViewVisible(visibility == VISIBLE);

        updateDurationText();

        if (checkingState) {
            updatePlayButtonState();
        }
    }

    @Override
    public void onPrepared(MTMediaPlayer2 mp) {
        // When the screen is off at prepare time, the player is released instead of showing video.
        // playing is set to true below only when the screen is on.
        boolean screenOn = ((PowerManager)BaseApplication.getApplication().getSystemService(Context.POWER_SERVICE)).isScreenOn();
        if (screenOn)
            updateViewState(GONE, false);
        else
            resetPlayer(true);
        // The prepared listener is notified whether the player was kept or released.
        if (preparedListener != null){
            preparedListener.onPrepared(mp);
        }
        playing = screenOn;
    }

    /**
     * First-frame time is taken only for a non-restart start that follows a timed start call and
     * has not been measured yet: a start at 1000 and a first frame at 1350 give 350. The cover
     * then hides, the video shows, the overlays hide and both progress bars restart at zero.
     */
    @Override
    public void onStartPlay(boolean isRestart) {
        // 记录首帧耗时
        if (!isRestart && playStartTime > 0L && firstFrameTime < 0L) {
            firstFrameTime = System.currentTimeMillis();
            firstFrameDuration = firstFrameTime - playStartTime;
        }
        setCoverViewVisility(false);
        showVideoView();
        updateViewState(GONE, false);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (seekProgressBar != null) {
            seekProgressBar.setDurationAndUrl(mediaBean != null && mediaBean.getTime() != null ? mediaBean.getTime() : 0,
                    TextUtils.isEmpty(mediaBean != null ? mediaBean.getVideo() : "") ? null : mediaBean.getVideo());
            seekProgressBar.setProgress(0, 0);
        }
        if (startPlayListener != null) {
            startPlayListener.onStartPlay(isRestart);
        }
    }

    @Override
    public void onDownloadProgress(int percent, float kbs, boolean isDownloading) {
        // Below 100 percent, buffering is shown only when the player is not paused, the play
        // button is not visible and the buffer bar is not already up. At 100 it is hidden.
        if (percent < 100) {
            //不在缓冲并且封面和playbutton没有显示才继续进行缓冲
            if (!videoView.isPlayerPaused() && getPlayButtonVisibility() != View.VISIBLE
                    && !isBufferVisible()){
                startMediaTicker();
            }
        } else {
            cancelMediaTicker();
        }
    }

    @Override
    public void updateBufferView() {
        if (bufferAnimView != null) {
            bufferAnimView.startBuffering();
        }
    }

    public void seekTo(long time) {
        if (videoView != null) {
            videoView.seekTo(time);
        }
    }

    @Override
    public Object getExtra(int tagId) {
        return getTag(tagId);
    }

    /**
     * In any state but 2, both bars and the like tip update only when the percent or the position
     * changed, while the recommendation and tips checks run on every report. In state 2 everything
     * is zeroed, which keepPlaying relies on for an inactive video.
     */
    @Override
    public void onPlayProgress(int progress, int timenMillion) {
        if (getPlayState() != 2) {
            if (progress != playProgress || currentTime != timenMillion) {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }

                if (seekProgressBar != null) {
                    seekProgressBar.setDurationAndUrl(mediaBean != null && mediaBean.getTime() != null ? mediaBean.getTime() : 0,
                            TextUtils.isEmpty(mediaBean != null ? mediaBean.getVideo() : "") ? null : mediaBean.getVideo());
                    seekProgressBar.setProgress(progress, timenMillion);
                }
                playProgress = progress;
                currentTime = timenMillion;

                showLikeGuide(timenMillion);
            }
            checkRecommendRequest(progress);

            // Tips are checked with the current position on each report; onCompletion instead
            // passes -1 and true.
            FragmentActivity activity = ((FragmentActivity) getContext());
            if (activity != null && !activity.isFinishing()) {
                NotificationTips.showMediaPlayTips(activity, activity.getSupportFragmentManager(),
                        getMediaBean(), timenMillion, false);
            }
        } else {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }

            if (seekProgressBar != null) {
                seekProgressBar.setProgress(0, 0);
            }
            playProgress = 0;
            currentTime = 0;
        }
    }

    /**
     * 设置是否循环播放
     */
    public void setLoopingState(boolean isSwitchMode, boolean isLooping) {
        // isLooping is stored for isLoopingPlay, while isSwitchMode loops the player only for this
        // call without being stored.
        needLooping = isLooping;
        if (videoView != null) {
            videoView.setIsNeedLoopingFlag(isLooping || isSwitchMode);
        }
    }

    @Override
    public void stop() {
        // Nothing happens when the view is already in state 2 and the player is not ready.
        if ((videoView == null || !videoView.isPlayerReady()) && getPlayState() == 2) {
            return;
        }
        if (playStatistics != null) {
            playStatistics.logInfo("stop");
        }
        setKeepScreenOn(false);
        MediaPlayerSurfaceView.logPlayerEvent(0L, null);
        setHasRequsetRecommendFlag(false);
        boolean isPaused = videoView != null && videoView.isPlayerPaused();
        boolean isIdle = getPlayState() == 2;
        // removePicture is false only when the player is paused and the state is already 2. In
        // that case resetPlayer keeps the player and just shows the overlays; any other
        // combination releases it fully.
        boolean removePicture = !isPaused || !isIdle;

        setPlayState(2);
        if (seekProgressBar != null) {
            seekProgressBar.setProgress(0, 0);
        }

        resetPlayer(removePicture);

        updateTopCorner();
    }

    @Override
    public void resume() {
        // Forwards to startPlayback without changing playState or the overlays.
        videoView.startPlayback();
    }

    public void handleViewClick(View view) {
        // A tap first tries to pause. If the pause works, the view marks itself paused by the
        // user; afterwards the outside listener hears of the handled click.
        clickPaused = false;
        if (pausePlayback()) {
            clickPaused = true;
        } else if (!isReady() && !isBufferVisible()) {
            // 触发播放
            if (playListener != null && playListener.accept(view)) {
                notifyProgressOutside();
                return;
            }
            start();
        } else {
            clickPaused = true;
            initPlayButton(View.VISIBLE, true);
            stop();
        }
        notifyProgressOutside();
    }


    @Override
    public void onClick(View view) {
        // 防止重复点击
        if (!isRapidClick()) {
            // In full screen, the tap is handled as a tap on this whole view rather than on the
            // clicked child.
            if (videoMode == 2) {
                handleViewClick(this);
            } else {
                handleViewClick(view);
            }
        }
    }

    /**
     * Only MediaDoubleClickObserver controllers are kept, and they must also extend
     * BaseLikeGestureHandler for the casts. Their clicks go to onClick, and single taps go to
     * handleBottomTouch.
     */
    public void bindLikeFeature(LikeViewsListener likeController, View recyclerView) {
        if (likeController instanceof MediaDoubleClickObserver) {
            this.likeController = (MediaDoubleClickObserver) likeController;
            ((BaseLikeGestureHandler) this.likeController).setClickListener(this);
            ((BaseLikeGestureHandler) this.likeController).bindTouchListener(this, recyclerView, new TapListener() {
                @Override
                public boolean onSingleTap(MotionEvent event) {
                    return handleBottomTouch(event);
                }
            });
        }
    }

    /**
     * Works only while the player is ready; the texture view's updateKeepScreenOn result tells
     * whether the pause took effect. On success the view enters state 3, drops buffering, shows
     * the play button and overlays, refreshes the corner and notifies the state listener. Failures
     * are only logged.
     */
    public boolean pausePlayback() {
        boolean paused = false;
        if (isReady()) {
            paused = videoView.updateKeepScreenOn();
            if (paused) {
                // 禁止屏幕保持长亮
                if (playStatistics != null) {
                    playStatistics.logInfo("pauseOK");
                }
                setKeepScreenOn(false);
                setPlayState(3);
                cancelMediaTicker();
                initPlayButton(View.VISIBLE, true);
                setViewsVisibility(View.VISIBLE);
                updateTopCorner();
                if (videoStateListener != null) {
                    videoStateListener.onPaused();
                }
            } else {
                if (playStatistics != null) {
                    playStatistics.logInfo("pauseNotWork#1");
                }
            }
        } else {
            if (playStatistics != null) {
                playStatistics.logInfo("pauseNotWork#2");
            }
        }
        return paused;
    }

    /**
     * Nulls and duplicates are ignored, and the list is created on the first add.
     */
    public void addShowHideListener(FullScreenListener listener) {
        if (listener != null) {
            if (showHideListeners == null) {
                showHideListeners = new ArrayList<>();
            }
            if (!showHideListeners.contains(listener)) {
                showHideListeners.add(listener);
            }
        }
    }

    public void resetPlayer(boolean removePicture) {
        if (removePicture) {
            // Pending show-video messages from start are dropped, so a delayed message cannot hide
            // the cover after a full reset.
            messageHandler.removeCallbacksAndMessages(null);
        }
        playing = false;
        setCoverViewVisility(true);
        // 缓冲菊花
        cancelMediaTicker();
        if (removePicture) {
            attachPlayButton();
            // 自动播放按钮
            if (SettingConfig.isAutoPlayEnabled()) {
                setViewsVisibility(View.GONE);
            } else {
                setViewsVisibility(View.VISIBLE);
            }
            mediaDelegate.reset();
            if (playStatistics != null) {
                playStatistics.logInfo("stopPlayback");
            }
            videoView.release();
            // The statistics must be sent before playProgress and playCount are zeroed, because
            // the report reads both.
            reportPlayStatistics();
            playProgress = 0;
            playCount = 0;
            wasShown = false;
            resetPlayTimes();
        } else {
            setViewsVisibility(VISIBLE);
        }
        // Any failure while hiding the texture view is logged and the reset carries on.
        try {
            videoView.setVisibility(View.INVISIBLE);
        } catch (Throwable e) {
            Log.w("MPVideoView", e);
        }
        setProgressBar(true, 0);
        if (seekProgressBar != null) {
            seekProgressBar.setControlsVisibleMode(View.GONE);
            seekProgressBar.setFullScreenButtonVisibility(View.GONE);
        }
        if (videoStateListener != null) {
            videoStateListener.onStopped();
        }
    }

    /**
     * Returns false and does nothing without a bean; otherwise it moves to state 1, turns
     * keep-screen-on on and returns true.
     */
    @Override
    public boolean start() {
        if (mediaBean != null) {
            boolean isPrepared = false;
            if (playStatistics != null) {
                playStatistics.logInfo("play");
            }
            videoView.setOnNewMediaListener(this);
            setPlayState(1);
            errorOccurred = false;
            clickPaused = false;
            setKeepScreenOn(true);
            // With the player idle or buffering, no new source is set: the view calls pausePlayer
            // on the texture view and sends message 1, which shows the video 30 ms later.
            if (videoView.isPlayerIdle() || videoView.isPlayerBuffering()) {
                messageHandler.sendEmptyMessageDelayed(1, 30L);
                videoView.pausePlayer();
                isPrepared = true;
            }
            if (!isPrepared) {
                // A fresh source starts with the texture view shrunk back to 1 by 1; buffering
                // shows only when nothing is playing yet.
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = 1;
                    layoutParams.height = 1;
                    videoView.setLayoutParams(layoutParams);
                }
                if (!playing) {
                    startMediaTicker();
                }
                // Taken just before the source is set, so onStartPlay measures the time from here
                // to the first frame.
                playStartTime = System.currentTimeMillis();
                String dispatchVideo = mediaBean.getDispatch_video();
                String mediaPath = this.videoPath;
                PLVideoType type = PLVideoType.PROXY;
                VideoSource videoSource = new VideoSource(mediaPath, dispatchVideo);
                // The proxy key is the media id as text, or "null" when the id is missing.
                videoSource.setProxyUrl(String.valueOf(mediaBean.getId()));
                this.videoView.setDataSource(videoSource, buildProxyUrl(mediaBean), type);
                setLooperPlay(isLoopingPlay());
            }
            updateViewState(GONE, false);
            if (videoView.getVisibility() != View.VISIBLE) {
                videoView.setVisibility(VISIBLE);
            }
            // 跳转进度条需要显示出来
            if (seekProgressBar != null) {
                // 全屏模式需要保持显示
                if (videoMode != 2
                        && seekProgressBar.isControlsShowing()) {
                    seekProgressBar.cancelHideControls();
                    seekProgressBar.scheduleHideControls();
                }
                seekProgressBar.setFullScreenButtonVisibility(canShowSeekBar() ? VISIBLE
                        : View.GONE);
            }
            setHasRequsetRecommendFlag(false);
            updateTopCorner();
            if (videoStateListener != null) {
                videoStateListener.onPlayStarted();
            }
            return true;
        } else {
            return false;
        }
    }

    public void setClickPause(boolean isClickPause) {
        clickPaused = isClickPause;
    }

    @Override
    public boolean isResumed() {
        return videoView != null && videoView.isPlayerPaused();
    }

    /**
     * Takes over a player already running this path. It returns false, and startPlay falls back to
     * start, when there is no path or view or the texture view refuses reuse.
     */
    @Override
    public boolean keepPlaying() {
        if (videoPath == null || videoView == null || !videoView.reusePlayer(videoPath)) {
            return false;
        }
        // The reused player's state sets playState: ready gives 1, idle gives 3, paused gives 2,
        // any other non-buffering state gives 1, and buffering stays 2. Only the cases that set 1
        // or 3 count as an active video.
        setPlayState(2);
        boolean activeVideo;
        if (videoView.isPlayerReady()) {
            setPlayState(1);
            activeVideo = true;
        } else if (videoView.isPlayerIdle()) {
            setPlayState(3);
            activeVideo = true;
        } else if (videoView.isPlayerPaused()) {
            setPlayState(2);
            activeVideo = false;
        } else if (!videoView.isPlayerBuffering()) {
            //当前播放中
            setPlayState(1);
            activeVideo = true;
        } else {
            activeVideo = false;
        }
        this.playing = videoView.isDataSourceReady();

        videoView.setOnNewMediaListener(this);
        bindPlayerListeners();
        setLooperPlay(isLoopingPlay());

        // An active video shows at once and restores the last progress from
        // MediaPlayerSurfaceView. Otherwise progress is reported as zero, which state 2 zeroes
        // anyway.
        if (activeVideo) {
            videoView.setVisibility(View.VISIBLE);
            // 显示全屏按钮
            if (seekProgressBar != null) {
                seekProgressBar.setFullScreenButtonVisibility(canShowSeekBar() ? View.VISIBLE
                        : View.GONE);
            }
            videoView.updateLayout();
            int progress = MediaPlayerSurfaceView.getLastProgress();
            onPlayProgress(progress, (int) videoView.getCurrentPosition());
        } else {
            onPlayProgress(0, (int) videoView.getCurrentPosition());
        }
        if (videoStateListener != null) {
            videoStateListener.onRestored(videoView.isPlayerReady());
        }
        setCoverViewVisility(!activeVideo);
        // In states 2 and 3 or while buffering, buffering hides and the overlays and button
        // return. A paused player shows buffering with the overlays hidden. Any other case hides
        // both.
        if (getPlayState() == 3
                || getPlayState() == 2
                || videoView.isPlayerBuffering()) {
            cancelMediaTicker();
            updateViewState(View.VISIBLE, false);
            attachPlayButton();
        } else if (videoView.isPlayerPaused()) {
            startMediaTicker();
            updateViewState(View.GONE, false);
        } else {
            cancelMediaTicker();
            updateViewState(View.GONE, false);
        }
        videoView.resumePlayback();
        updateTopCorner();
        return true;
    }

    @Override
    public boolean hasError() {
        return errorOccurred;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets the seek progress and like tip, and cancels the hide countdown so it cannot fire
        // after the view leaves the window.
        if (seekProgressBar != null) {
            seekProgressBar.resetProgress();
        }
        if (likeController != null) {
            likeController.resetTip();
        }
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public BufferingListener getBufferView() {
        return bufferAnimView;
    }

    // ---- the rest of PlayerHost, on top of the playback above ----

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public boolean isPlaybackReady() {
        return videoView != null && videoView.isDataSourceReady();
    }

    @Override
    public void resumePlay() {
        start();
    }

    @Override
    public void startPlay(boolean resume) {
        // With resume, it first tries to take over the running player and calls start only if that
        // fails.
        if (!resume || !keepPlaying()) {
            start();
        }
    }

    @Override
    public boolean isAttached() {
        return isAttachedToWindow();
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        if (videoView != null) {
            videoView.setPlayWhenReady(play);
        }
    }

    @Override
    public boolean isLoading() {
        return isBufferVisible();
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
        return mutedFlag;
    }

    @Override
    public boolean isInForeground() {
        // True only while the window is visible and this view and its ancestors are shown.
        return getWindowVisibility() == VISIBLE && isShown();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bound bean for any position.
        return mediaBean;
    }

    @Override
    public View getPlayerView() {
        return videoView;
    }

    @Override
    public View getPlayIconView() {
        // Reattaches the play button when it has no parent before returning it.
        return attachPlayButton();
    }

    @Override
    public boolean isPrepared() {
        return isReady();
    }

    @Override
    public boolean isStarted() {
        // True in any state but 2, so paused counts as started.
        return getPlayState() != 2;
    }

    @Override
    public boolean isComplete() {
        return videoView != null && videoView.isPlayerCompleted();
    }

    @Override
    public void prepare(int position, MediaBean mediaBean) {
        updateMedia(position, mediaBean);
    }

    @Override
    public void setAutoPlayed(boolean autoPlayed) {
        setIsFromScroll(autoPlayed);
    }

    @Override
    public void stopPlayback() {
        stop();
    }

    @Override
    public void reset() {
        resetPlayer(true);
    }

    @Override
    public void release() {
        // pausePlayer(true) ends in stop, so this release also resets the view.
        pausePlayer(true);
    }

    @Override
    public void release(boolean removePicture) {
        pausePlayer(removePicture);
    }

    /**
     * The player took a new source: its progress starts again.
     */
    @Override
    public void onNewMedia() {
        if (seekProgressBar != null) {
            seekProgressBar.setProgress(0, 0);
        }
    }

    @Override
    public void onPlayStart() {
        // Playback has started, so buffering is hidden.
        cancelMediaTicker();
    }


    /**
     * onClickHandled follows each tap handled by handleViewClick, including one taken over by
     * playListener; onRequestRecommend(true) comes once when under five seconds remain;
     * onPlayCompleted(true) comes at a completion without looping.
     */
    public interface PlayProgressOutsideListener {
        void onClickHandled();

        void onRequestRecommend(boolean requested);

        void onPlayCompleted(boolean completed);
    }

    public interface FullScreenListener {
        void onEnterFullScreen();

        void onExitFullScreen();
    }

    /**
     * Called from the overridden progress bar, so it sees every progress and visibility change of
     * the thin bar.
     */
    public interface ProgressListener {
        void onProgressChanged(int progress);

        void onProgressBarVisibilityChanged(MPVideoView player, int visibility);
    }

    public interface ProgressVisibleListener {
        void onProgressVisibleChanged(boolean visible);
    }

    /**
     * Called from onPrepared after the screen check, whether the player was kept or released.
     */
    public interface PreparedListener {
        void onPrepared(MTMediaPlayer2 mp);
    }

    /**
     * 视频控制状态监听器
     */
    public interface VideoStateListener {
        /**
         * Sent by every resetPlayer call, so both stops and full resets reach it.
         */
        void onStopped();

        void onError(int errorCode);

        /**
         * Carries isLoopingPlay at completion time; the tips check that can still stop playback
         * happens after this call.
         */
        void onCompletion(boolean isLooping);

        void onPaused();

        /**
         * Sent by keepPlaying with whether the reused player reports ready.
         */
        void onRestored(boolean isPlaying);

        void onPlayStarted();
    }
}
