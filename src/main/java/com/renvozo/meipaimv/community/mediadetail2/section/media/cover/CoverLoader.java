/*
 * Builds Glide requests for media cover images and uses them to show a cover in an ImageView or to
 * warm the cache ahead of display. loadCoverRequest is the single place where requests are
 * configured, with high priority and an optional fit-centre; loadCover and preloadCover differ
 * only in whether the cross-fade is added and whether the request goes into a view or into
 * preload. getCoverPic and getCoverSize supply the URL and the target size, so a preload and a
 * later display of the same cover can share the cached result. When the detail dialog flag is on,
 * each finished load is logged with its data source.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.cover;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.utils.MediaCompat;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailLogger;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.util.ActivityUtils;

import java.util.List;
import java.util.Locale;

/**
 * 加载和预加载封面
 */
public class CoverLoader {
    private static final String TAG = CoverLoader.class.getSimpleName();

    /**
     * Loads the cover straight into the view using the display options; every path returns null,
     * so callers get no target back.
     */
    @Nullable
    public static ViewTarget<ImageView, Drawable> loadCover(@NonNull final String coverPic, @NonNull ImageView coverContent) {
        RequestBuilder<?> request = loadCoverRequest(coverContent.getContext(), coverPic, true);
        if (request != null) {
            request.into(coverContent);
        }
        return null;
    }

    /**
     * Returns null when GlideLoader gives no builder. With isDisplay true a cross-fade is added,
     * while preloads (false) skip it. A logging listener is attached only while the dialog flag is
     * on, so normal builds carry no listener.
     */
    @Nullable
    public static <T> RequestBuilder<Drawable> loadCoverRequest(@NonNull T context, @NonNull final String coverPic, final boolean isDisplay) {
        @SuppressWarnings("unchecked")
        RequestBuilder<Drawable> preRequest = (RequestBuilder<Drawable>) GlideLoader.buildRequest(context,
                coverPic,
                RequestOptions.priorityOf(Priority.HIGH)
                        .optionalFitCenter());
        if (null != preRequest && isDisplay) {
            // 非预加载时额外应用选项
            preRequest = preRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        }

        if (null != preRequest && MediaDetailConfig.getDialogEnabled()) {
            preRequest = preRequest.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false in both callbacks leaves Glide to handle the target as
                    // usual; the listener only observes.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    String info = String.format(Locale.getDefault(), "loadCover [isPreload=%b][coverPic=%s][from=%s]", !isDisplay, coverPic, dataSource);
                    MediaDetailLogger.debug(TAG, info);
                    return false;
                }
            });
        }
        return preRequest;
    }

    /**
     * Returns the bean's cover URL exactly as stored, which may be empty; callers check it with
     * TextUtils.isEmpty before use.
     */
    public static String getCoverPic(@NonNull MediaBean mediaBean) {
        String coverPicUrl = mediaBean.getCover_pic();
        return coverPicUrl;
    }

    /**
     * Looks for the launch item among the initial media list by id and, if its pic size and cover
     * URL are both non-empty, preloads that cover at the scaled view size for this activity's
     * window. Nothing happens for an invalid activity.
     */
    public static void preloadCover(@NonNull Activity activity, @NonNull final LaunchParams launchParams) {
        if (ActivityUtils.isContextValid(activity)) {
            List<MediaData> initList = launchParams.media.initMediaList;
            MediaBean preMatchBean = null;
            for (MediaData mediaData : initList) {
                preMatchBean = mediaData.getMediaBean();
                if (null != preMatchBean && preMatchBean.getId() != null && launchParams.media.initMediaId == preMatchBean.getId()) {
                    preMatchBean = mediaData.getMediaBean();
                    break;
                }
            }
            // Without a pic size no view size can be derived, so the cover is not preloaded.
            if (null != preMatchBean && !TextUtils.isEmpty(preMatchBean.getPic_size())) {
                String coverPicUrl = getCoverPic(preMatchBean);
                if (!TextUtils.isEmpty(coverPicUrl)) {
                    int[] size = getCoverSize(preMatchBean, activity.getWindow());
                    RequestBuilder<?> request = loadCoverRequest(activity, coverPicUrl, false);
                    if (null != request) {
                        // The preload uses the non-display request, so it matches the options
                        // later used by CoverPreloader for the same cover.
                        request.preload(size[0], size[1]);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Index 0 is the scaled width and index 1 the scaled height, both taken from MediaViewSizeInfo
     * for this bean and window.
     */
    public static int[] getCoverSize(@NonNull MediaBean mediaBean, @Nullable Window window) {
        MediaCompat.MediaViewSizeInfo info = MediaCompat.MediaViewSizeInfo.build(mediaBean, window);
        return new int[]{info.scaledWidth, info.scaledHeight};
    }
}
