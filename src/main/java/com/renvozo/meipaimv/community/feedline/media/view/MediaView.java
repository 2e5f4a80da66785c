/*
 * Feed media container that owns an MPVideoView and moves it into a separate window for full
 * screen. The video view, rank mark holder and top-corner stub are built once: at construction
 * when attributes are given and delay_init is false, otherwise on the first showMedia call.
 * Entering full screen saves the layout params, moves the video view into a match-parent
 * BaseHeartView added to the WindowManager, and exiting reverses this and restores the saved
 * sizes. In that group the back key asks the video view to leave full screen, and in mode 2 the
 * immersive flags are forced back.
 */
package com.renvozo.meipaimv.community.feedline.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.features.like.LikeViewsListener;
import com.renvozo.meipaimv.community.feedline.listener.MediaUnlockHandler;
import com.renvozo.meipaimv.community.feedline.listener.MediaUnlockHandler.MediaUnlockCallback;
import com.renvozo.meipaimv.community.widget.MPVideoView;
import com.renvozo.meipaimv.community.widget.RankMarkHolder;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.util.NumberFormatUtils;

/**
 * 媒体容器
 */
public class MediaView extends BaseHeartView implements MediaUnlockCallback, MPVideoView.FullScreenListener {
    private static final String TAG = MediaView.class.getSimpleName();
    private static final float[] RATIOS = {1.7777778F, 1.3333334F, 1.0F, 0.75F};
    private MediaBean mediaBean;
    /**
     * Read from delay_init; when true, nothing is built until showMedia.
     */
    private boolean delayInit = false;
    private boolean inFeed = true;
    private boolean initialized = false;
    private MPVideoView videoView;

    /**
     * Saved on the first full-screen entry and reused by every later exit and by getRatio.
     */
    private ViewGroup.LayoutParams videoOriginalParams;
    private ViewGroup.LayoutParams selfOriginalParams;
    private WindowManager windowManager;
    private BaseHeartView fullScreenGroup;
    private WindowManager.LayoutParams windowParams;
    private ViewStub topCornerStub;
    private View topCornerView;
    private RankMarkHolder rankMarkView;
    private boolean enableRankMark = false;
    /**
     * Immersive flags applied to the full-screen group; stays 0 before KitKat, which turns the
     * flag handling off.
     */
    private int systemUiFlags;
    /**
     * Orientation seen while in mode 2; onExitFullScreen restores portrait when it differs from
     * portrait.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private final Context context;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 从attrs.xml中获得配置值
        initAttributes(context, attrs);
    }

    private void initVideoView(final int autoPlayGifNextEnabled, final boolean disallowAutoPlayHere) {
        if (videoView == null) {
            int width = DisplayUtils.getScreenWidth(context);
            // The video view starts as a square as wide as the screen and stays invisible until
            // showMedia.
            int height = width;
            videoView = new MPVideoView(context, width, height, inFeed);
            videoView.initViews(autoPlayGifNextEnabled, disallowAutoPlayHere);
            videoView.setVisibility(View.INVISIBLE);
            // addViewInLayout adds the child without requesting a new layout pass.
            addViewInLayout(videoView, -1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            initFullScreenGroup();
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setFocusableInTouchMode(false);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MediaView);
            delayInit = typedArray.getBoolean(R.styleable.MediaView_delay_init, false);
            // in_feed must be read before initVideoViewIfNeeded, which passes it to the
            // MPVideoView constructor.
            this.inFeed = typedArray.getBoolean(R.styleable.MediaView_in_feed, true);
            if (!delayInit) {
                initVideoViewIfNeeded();
            }
            typedArray.recycle();
        }
    }

    private void initRankMarkView() {
        if (rankMarkView == null) {
            rankMarkView = new RankMarkHolder(context);
            addViewInLayout(rankMarkView.getView(), -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void initTopCorner() {
        if (topCornerView == null) {
            topCornerStub = new ViewStub(context);
            topCornerStub.setLayoutResource(R.layout.media_top_corner);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addViewInLayout(topCornerStub, -1, layoutParams);
        }
    }

    private void updateTopCornerParams() {
        if (topCornerStub != null || topCornerView != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (topCornerView == null) {
                topCornerStub.setLayoutParams(layoutParams);
            } else {
                topCornerView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 初始化视频播放器
     */
    private void initVideoViewIfNeeded() {
        if (!initialized) {
            // Auto-play enabled gives GONE and false; disabled gives VISIBLE and true.
            int autoNextEnabled = SettingConfig.isAutoPlayEnabled() ? View.GONE : View.VISIBLE;
            boolean disallowAutoPlayHere = autoNextEnabled == View.VISIBLE;
            initVideoView(autoNextEnabled, disallowAutoPlayHere);
            initRankMarkView();
            initTopCorner();
        }
        // Set after the first run so later calls, such as from showMedia, build nothing again.
        initialized = true;
    }

    private void initFullScreenGroup() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        // The window covers the whole screen from the top-left corner, laid out in full-screen
        // mode.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        fullScreenGroup = (BaseHeartView) inflate(context, R.layout.layout_full_screen_group, null);
        videoView.addShowHideListener(this);

        fullScreenGroup.setOnKeyListener(new BaseHeartView.KeyEventListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                // Only the release of the back key is handled; the result of
                // exitFullScreenIfNeeded decides whether the event is consumed, and every other
                // key passes on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                            return videoView != null ? videoView.exitFullScreenIfNeeded() : false;
                    }
                }
                return false;
            }
        });
        systemUiFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            fullScreenGroup.setOnSystemUiVisibilityListener(new BaseHeartView.SystemUiVisibilityFilter() {
                @Override
                public int filterSystemUiVisibility(int visibility) {
                    // When other flags are set while the video is in mode 2, the stored immersive
                    // flags are returned and BaseHeartView applies them instead; returning 0
                    // leaves the request as is.
                    if (systemUiFlags != visibility && null != videoView && videoView.getVideoMode() == 2) {
                        return systemUiFlags;
                    }
                    return 0;
                }
            });
        }
    }

    private void setPhotoRankMarkViewVisible(boolean rankView) {
        if (enableRankMark && rankMarkView != null) {
            rankMarkView.setVisible(rankView, true);
        }
    }

    @Override
    public void onEnterFullScreen() {
        Activity activity = (Activity) getContext();
        // Orientation is reset to portrait so later configuration changes are measured from it;
        // tall pictures then force sensor landscape.
        orientation = Configuration.ORIENTATION_PORTRAIT;
        if (videoView.isTallPicture()) {
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        if (videoOriginalParams == null) {
            videoOriginalParams = videoView.getLayoutParams();
        }

        ViewGroup.LayoutParams selfLayoutParams = getLayoutParams();
        if (selfOriginalParams == null) {
            // A copy is saved, since the live params object is changed below and restored from
            // this copy on exit.
            selfOriginalParams = new ViewGroup.LayoutParams(selfLayoutParams);
        }
        // This view takes the video's original size, so its footprint matches the video after the
        // video is removed.
        if (selfLayoutParams.width != videoOriginalParams.width
                || selfLayoutParams.height != videoOriginalParams.height) {
            selfLayoutParams.width = videoOriginalParams.width;
            selfLayoutParams.height = videoOriginalParams.height;
            setLayoutParams(selfLayoutParams);
        }
        // 将视频控件从当前父控件删除
        removeView(videoView);
        // 将视频控件添加到全屏父控件
        if (systemUiFlags > 0) {
            fullScreenGroup.setSystemUiVisibility(systemUiFlags);
        }
        // The child is removed first because a view can have only one parent; here the two ints
        // are width and height, -1 meaning MATCH_PARENT for both.
        fullScreenGroup.addView(videoView, -1, -1);
        windowManager.addView(fullScreenGroup, windowParams);
        videoView.getVideoView().setVideoLayout(1);
    }

    @Override
    public void onMediaUnlocked(MediaBean mediaBean) {
        this.prepareMedia(mediaBean);
    }

    public void setPlayerCallback(MediaBean mediaBean, MediaUnlockHandler unlockCallback) {
        // The unlock handler is passed on only when a bean is given and the video view exists.
        if (mediaBean != null) {
            if (unlockCallback != null && videoView != null) {
                videoView.setMediaUnlockHandler(unlockCallback);
            }
        }
    }

    public void showMedia(MediaBean mediaBean, String placeholderUrl) {
        if (mediaBean != null) {
            this.mediaBean = mediaBean;
            initVideoViewIfNeeded();
            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);
            }
            // The top corner gets fresh top-aligned params, on the stub before it inflates or on
            // the inflated view after.
            updateTopCornerParams();
        }
    }

    public void bindLikeView(LikeViewsListener likeViewsListener, View likeContainer) {
        if (videoView != null) {
            videoView.bindLikeFeature(likeViewsListener, likeContainer);
        }
    }

    @Override
    public void onExitFullScreen() {
        Activity activity = (Activity) getContext();
        // Portrait is restored for tall pictures and whenever the orientation changed while in
        // full screen.
        if (videoView.isTallPicture() || orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The group leaves the window before the video leaves the group; the video then returns at
        // index 0, below the rank mark and top-corner views added after it.
        windowManager.removeView(fullScreenGroup);
        fullScreenGroup.removeView(videoView);
        videoView.getVideoView().setTargetSize(videoOriginalParams.width, videoOriginalParams.height);
        // 添加到小窗口保持原来视频的尺寸和位置
        addView(videoView, 0, videoOriginalParams);
        // Own size comes back from the copy saved on entry; if entry never ran nothing is
        // restored.
        if (selfOriginalParams != null) {
            ViewGroup.LayoutParams selfLayoutParams = getLayoutParams();
            selfLayoutParams.width = selfOriginalParams.width;
            selfLayoutParams.height = selfOriginalParams.height;
            setLayoutParams(selfLayoutParams);
        }
    }

    public void prepareMedia(MediaBean mediaBean) {
        // Preparation is skipped when either the bean or the video view is null.
        if (mediaBean != null && videoView != null) {
            videoView.prepare();
        }
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public RankMarkHolder getRankMarkView() {
        return rankMarkView;
    }

    /**
     * With a bean, this is the inverse aspect ratio parsed from pic_size, with 1f as the fallback.
     * Without one, it is width over height of the params saved on the first full-screen entry, or
     * of the video's current params before that.
     */
    public float getRatio() {
        if (videoView.getMediaBean() != null) {
            return NumberFormatUtils.parseInverseAspectRatio(videoView.getMediaBean().getPic_size(), 1f);
        } else {
            ViewGroup.LayoutParams params = videoOriginalParams != null ? videoOriginalParams : videoView.getLayoutParams();
            // For saved params of 1080 by 720 this gives 1080 / 720 = 1.5.
            return (float) params.width / params.height;
        }
    }

    public MPVideoView getVideoView() {
        return videoView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only in mode 2 is a new orientation recorded and the video laid out again.
        if (orientation != newConfig.orientation && videoView != null
                && videoView.getVideoMode() == 2) {
            orientation = newConfig.orientation;
            videoView.getVideoView().setVideoLayout(1);
        }
    }

    public void setEnableRankMarkView(boolean enable) {
        enableRankMark = enable;
        // Disabling only clears the flag checked by setPhotoRankMarkViewVisible.
        if (enableRankMark && videoView != null && rankMarkView != null) {
            videoView.setRankMarkView(rankMarkView);
        }
    }

    public void setHasRequsetRecommendFlag(boolean hasRequsetRecommendFlag) {
        if (videoView != null) {
            videoView.setHasRequsetRecommendFlag(hasRequsetRecommendFlag);
        }
    }

    public void setLoopPlay(boolean isLoopPlay) {
        if (videoView != null) {
            // The single flag is passed for both looping arguments.
            videoView.setLoopingState(isLoopPlay, isLoopPlay);
        }
    }
}
