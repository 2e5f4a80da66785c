/*
 * Sizes and positions the video player as the detail page scrolls. updateVideoView derives the
 * scaled media size, a target top offset and a linear margin formula from a MediaBean, then
 * applies the current offset. updateOffset shrinks the player in proportion below the scaled
 * height and clamps the top margin. offset carries state between calls, with -1 meaning unset, and
 * updateVideoView must run before updateOffset because only it sets the layout size and line
 * coefficients.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.utils.MediaCompat;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.util.monitor.trace.TraceLogger;

/**
 * 用来控制视频播放器的view的长宽变化以及平移的变换
 */
class VideoLocationUpdater {

    //topMargin随偏移量线性变化的斜率
    private float slope;

    //topMargin随偏移量线性变化的截距
    private float intercept;

    //宽屏线
    private static float getWideRatioLimit() {
        return 1.72f;
    }

    //过高线
    private static float getTallRatioLimit() {
        return 1.8199999f;
    }

    //播放器的容器
    private final MediaPlayerTextureView playerView;
    //视频缩放后的宽高
    private int layoutWidth;
    private int layoutHeight;

    //记录当前的view的尺寸
    private int lastWidth;
    private int lastHeight;

    //记录容器的偏移的值
    private int offset;
    /**
     * viewWidth * 9 / 16 truncated, for example 1080 gives 607.
     */
    private final int defaultHeight;
    private final int viewWidth;
    private final int viewHeight;
    private final int topInset;
    private final int headerHeight;
    private final float viewRatio;

    //用来保存视频的尺寸信息
    private MediaCompat.MediaViewSizeInfo sizeInfo;

    //Activity
    private final FragmentActivity activity;

    //日志
    private TraceLogger tracer;

    /**
     * 初始化数据
     */
    VideoLocationUpdater(@NonNull FragmentActivity activity,
                         @NonNull MediaPlayerTextureView playerView,
                         int viewWidth,
                         int viewHeight,
                         int mediaWidth,
                         int topInset) {
        this.activity = activity;
        this.playerView = playerView;
        this.tracer = new TraceLogger("VideoLocationUpdater", 20L);

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.viewRatio = viewHeight / (float) viewWidth;

        this.headerHeight = mediaWidth;
        this.topInset = topInset;
        //视频默认高度
        this.defaultHeight = (int) ((viewWidth * 9) / 16.0f);        //默认高度为：9/16的真实比率
        //视频当前的偏移高度，默认为-1
        this.offset = -1;
    }

    /**
     * 重置当前的滑动的偏移，用来复用的ViewHolder进行重置值，方便下一个item的计算
     */
    public void reset() {
        this.offset = -1;
    }

    /**
     * 更新偏移量
     */
    void updateOffset(int offset) {
        this.offset = offset;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();

        int videoHeight, videoWidth;
        float scale;

        // Offsets past the scaled height keep full size. Otherwise the height follows the offset
        // and the width keeps the aspect: a 1080 x 608 layout at offset 304 gives 540 x 304 and a
        // play-button scale of 0.5.
        if (offset > layoutHeight) {//偏移量大于视频的高度
            videoHeight = layoutHeight;
            videoWidth = layoutWidth;
            scale = 1;
        } else {
            //当前视频的真实高度 = offset
            videoHeight = offset;
            videoWidth = (int) ((layoutWidth * videoHeight) / (float)layoutHeight);
            scale = (float) offset / layoutHeight;
        }

        //视频的高度 < 视图的高度，计算当前容器的Margin
        if (layoutHeight < viewHeight) {
            // The margin from the line is clamped so the player's bottom never passes offset: a
            // margin of 50 with offset 304 and height 304 becomes 0.
            int topMargin = (int) (offset * slope + intercept);
            //顶部margin加视频高度不能大于offset
            params.topMargin = (topMargin + videoHeight > offset) ? (offset - videoHeight) : topMargin;
        } else {
            params.topMargin = 0;
        }
        // The player size is pushed only when it changed, while the params and the play-button
        // scale are applied on every call.
        if (params.width != videoWidth || params.height != videoHeight) {
            params.width = videoWidth;
            params.height = videoHeight;
            lastWidth = videoWidth;
            lastHeight = videoHeight;

            playerView.setVideoLayoutSize(1, videoWidth, videoHeight);

            if (playerView.getVideoPlayerTextureView() != null && playerView.getVideoMode() == 2) {
                playerView.getVideoPlayerTextureView().isPlayerCompleted();
            }
        }
        playerView.setLayoutParams(params);
        playerView.setPlayButtonScale(scale);
    }

    /**
     * 根据视频信息更新播放器的尺寸和位置
     */
    void updateVideoView(@NonNull MediaBean media) {
        int centerOffset = 0;

        if (MediaDetailConfig.getDialogEnabled()) {
            tracer.startTrace("updateVideoView");
        }

        MediaCompat.MediaViewSizeInfo sizeInfo = MediaCompat.MediaViewSizeInfo.build(media, activity.getWindow());

        //图片的宽度，图片的高度
        final int wideMediaSize = sizeInfo.scaledWidth;
        final int highMediaSize = sizeInfo.scaledHeight;

        final float ratio = sizeInfo.getPicRatio(media.getPic_size());

        int topOffset = 0;

        // Ratios up to 1.0 center the scaled height in a viewWidth-tall square below the inset and
        // header. Ratios below 1.72 sit directly under them. Larger ratios are centered in the
        // view only when viewRatio exceeds 1.82; otherwise topOffset stays 0.
        if (ratio <= 1.0f) {
            topOffset = (int) (topInset + headerHeight + (viewWidth - highMediaSize) / 2.0f);
        } else if (ratio > 1.0f && ratio < getWideRatioLimit()) {
            topOffset = topInset + headerHeight;
        } else if (viewRatio > getTallRatioLimit()) {
            topOffset = (int) ((viewHeight - highMediaSize) / 2.0f);
        }

        //更新当前值
        layoutWidth = wideMediaSize;
        layoutHeight = highMediaSize;
        this.sizeInfo = sizeInfo;

        // Shorter media is centered within defaultHeight: 607 - 405 gives a centerOffset of 101.
        if (layoutHeight < defaultHeight) {
            centerOffset = (int) ((defaultHeight - layoutHeight) / 2.0f);
        }

        //y = slope * offset + intercept
        if (layoutHeight < viewHeight) {
            // The margin works out to slope * (offset - defaultHeight). It is 0 at defaultHeight
            // and reaches topOffset - centerOffset at defaultHeight + viewHeight; for example, a
            // topOffset of 300 with viewHeight 1920 gives slope 0.15625.
            this.slope = (float) (topOffset - centerOffset) / viewHeight;
            this.intercept = -this.slope * defaultHeight;
        }
        // An unset offset starts at the far end of the margin line.
        if (offset == -1) {
            offset = defaultHeight + viewHeight;
        }
        updateOffset(offset);
        if (MediaDetailConfig.getDialogEnabled()) {
            tracer.endTrace("updateVideoView");
        }
    }

    boolean isExpanded() {
        // False at the default offset and above; true below it, including -1 after reset.
        return offset < viewHeight + defaultHeight;
    }

    MediaCompat.MediaViewSizeInfo getSizeInfo() {
        return sizeInfo;
    }
}
