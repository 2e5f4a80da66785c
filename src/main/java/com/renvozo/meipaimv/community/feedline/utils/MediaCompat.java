/*
 * Static helpers that turn a media item's picture-size string into clamped aspect ratios and
 * on-screen dimensions using the device screen size. getMediaRatio and setImageHeightRatio clamp
 * the parsed ratio for feed thumbnails. MediaViewSizeInfo.build fits the media to the screen or
 * window height and picks one of three size modes. openMediaView checks its inputs and the host
 * activity before handing a media item to LockedMediaHelper.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.media.view.MediaView;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

import java.io.Serializable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MediaCompat {

    public static boolean isLocked(MediaBean mediaBean) {
        // A null locked flag counts as unlocked.
        return mediaBean.getLocked() != null && mediaBean.getLocked();
    }

    public static float getMediaRatio(MediaBean data, boolean hasLimit) {
        float ratio;
        // The ratio is never below 9/16. An unparsable size falls back to 1. A null item or size
        // returns 1.0 with no clamping.
        float STANDARD_RATIO_MIN = 9f / 16f;
        if (null != data && null != data.getPic_size()) {
            ratio = NumberFormatUtils.parseAspectRatioWithDefault(data.getPic_size(), 1f);
            ratio = ratio < STANDARD_RATIO_MIN ? STANDARD_RATIO_MIN : ratio;
            int screenWidth = DisplayUtils.getScreenWidth();
            float STANDARD_RATIO_MAX;
            // The upper limit depends on the screen. Example: 1080x2340 (2.17 > 1.85) allows up to
            // 16/9, while 1080x1920 (1.78) allows only 4/3.
            if ((float) DisplayUtils.getScreenHeight() / screenWidth > 1.85) {
                STANDARD_RATIO_MAX = 16f / 9f;
            } else {
                STANDARD_RATIO_MAX = 4f / 3f;
            }
            // The upper clamp applies only when hasLimit is true.
            if (hasLimit && ratio > STANDARD_RATIO_MAX) {
                ratio = STANDARD_RATIO_MAX;
            }
        } else {
            ratio = 1.0f;
        }
        return ratio;
    }

    public static void openMediaView(final BaseFragment baseFragment, final MediaBean mediaBean, final MediaView mediaView) {
        // Null inputs, or an activity that is missing or finishing, end the call without opening
        // anything.
        if (mediaBean == null || mediaView == null) {
            return;
        }
        final FragmentActivity activity = baseFragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LockedMediaHelper.handleLockedMedia(activity, mediaBean, mediaView);
    }

    public static void setImageHeightRatio(DynamicHeightImageView imgPic, String picSize, boolean keepSrcSize) {
        float fHeightRatio;
        if (TextUtils.isEmpty(picSize)) {
            // An empty size yields a ratio of 1.
            fHeightRatio = 1.0f;
        } else {
            fHeightRatio = NumberFormatUtils.parseAspectRatio(picSize);
            if (!keepSrcSize) {
                // Unless keepSrcSize is set, the ratio is clamped to [0.75, 4/3]. Example: 0.5
                // becomes 0.75 and 2.0 becomes 1.333.
                fHeightRatio = fHeightRatio < 0.75f ? 0.75f : fHeightRatio;
                fHeightRatio = fHeightRatio > 4f / 3f ? 4f / 3f : fHeightRatio;
            }
        }
        imgPic.setHeightRatio(fHeightRatio);
    }

    // Result of fitting a media item into the screen: a size mode, scaled pixel dimensions and
    // layout parameters.
    public static class MediaViewSizeInfo implements Serializable {
        /**
         * Size-mode values stored in videoSize by build.
         */
        public static final int FULL_SIZE = 0;//铺满屏
        public static final int FULL_SIZE_ABOVE_BOTTOM_SPACE = 1;//保留底部空间,在屏幕范围内铺满
        public static final int SMALL_SIZE = 2;//按比例缩小
        public static final float MIN_HEIGHT_WIDTH_RATIO = 9 / 16f;

        /**
         * Holds one of the three size-mode constants.
         */
        public int videoSize;
        public int scaledWidth;
        public int scaledHeight;

        public int layoutWidth;
        public int layoutHeight;

        private MediaViewSizeInfo() {
            // FULL_SIZE until build picks a mode.
            videoSize = FULL_SIZE;
        }

        public static MediaViewSizeInfo build(MediaBean mediaBean) {
            return build(mediaBean, null);
        }

        public static MediaViewSizeInfo build(MediaBean media, Window window) {
            return build(media == null ? null : media.getPic_size(), window);
        }

        public static MediaViewSizeInfo build(String picSize, Window window) {
            MediaViewSizeInfo mediaViewSizeInfo = new MediaViewSizeInfo();
            // Layout size is always MATCH_PARENT on both axes. Only the scaled dimensions vary.
            mediaViewSizeInfo.layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            mediaViewSizeInfo.layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;

            int scaledWidth, scaledHeight;
            float videoRadio, framewindowRadio;
            // This ratio is at least 9/16, or 1 when the size is empty.
            videoRadio = mediaViewSizeInfo.getPicRatio(picSize);
            scaledWidth = DisplayUtils.getScreenWidth();
            int screenHeight = DisplayUtils.getScreenHeight();
            View popLayer;
            // 用PopLayer高度计算竖屏
            if (null != window && null != (popLayer = window.peekDecorView())
                    && (scaledHeight = popLayer.getMeasuredHeight()) > 0) {
                // The decor view's measured height is used when a window is given and the view has
                // been measured. Otherwise the screen height stands in.
                framewindowRadio = (float) scaledHeight / scaledWidth;
            } else {
                scaledHeight = screenHeight;
                // -1 marks the fallback path and is replaced right below with the screen's own
                // height-to-width ratio.
                framewindowRadio = -1;
            }
            if (framewindowRadio == -1) {
                framewindowRadio = (float) scaledHeight / scaledWidth;
            }
            // Tall media in a taller frame is fitted to height. Example: a 1080x2340 frame with
            // ratio 1.7778 gives width 2340/1.7778 = 1316, wider than the screen.
            if (videoRadio >= 1.7277778f && framewindowRadio > videoRadio) {
                scaledWidth = (int) (scaledHeight / videoRadio);
            } else {
                // Otherwise the width is kept and the height derived. Example: width 1080 with
                // ratio 1.0 gives height 1080.
                scaledHeight = (int) (scaledWidth * videoRadio);
            }
            // A ratio above 4/3 becomes FULL_SIZE_ABOVE_BOTTOM_SPACE when the frame ratio exceeds
            // 16/9 and FULL_SIZE otherwise. A ratio of 4/3 or less becomes SMALL_SIZE.
            if (videoRadio > 4f / 3) {
                if (framewindowRadio > 16f / 9) {
                    mediaViewSizeInfo.videoSize = FULL_SIZE_ABOVE_BOTTOM_SPACE;
                } else {
                    mediaViewSizeInfo.videoSize = FULL_SIZE;
                }
            } else {
                mediaViewSizeInfo.videoSize = SMALL_SIZE;
            }
            mediaViewSizeInfo.scaledWidth = scaledWidth;
            mediaViewSizeInfo.scaledHeight = scaledHeight;
            return mediaViewSizeInfo;
        }

        public float getPicRatio(String picSize) {
            if (TextUtils.isEmpty(picSize)) {
                return 1.0f;
            } else {
                float ratio = NumberFormatUtils.parseAspectRatioWithDefault(picSize, 1f);
                // Same lower clamp as getMediaRatio, with 1 as the fallback for an unparsable
                // size.
                return ratio < MIN_HEIGHT_WIDTH_RATIO ? MIN_HEIGHT_WIDTH_RATIO : ratio;
            }
        }
    }
}
