/*
 * Supplies the Glide preloader with the media item at an adapter position and a cover request for
 * it. getPreloadItems wraps the controller's item in a one-element list, and getPreloadRequest
 * builds a non-display request through CoverLoader only when the item has both a cover URL and a
 * pic size, the same test CoverSizeProvider applies before returning a size. When the dialog flag
 * is on, each request build is logged with its outcome and duration.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.cover;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.RequestBuilder;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.MediaListContract;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailLogger;
import com.renvozo.meipaimv.glide.preload.Preloader;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 预加载媒体封面
 */
class CoverPreloader implements Preloader.ItemProvider<MediaData> {
    private final Activity activity;
    /**
     * Source of the media item for each adapter position; it is read on every getPreloadItems
     * call, so the list is never cached here.
     */
    private final MediaListContract.MediaListController itemProvider;

    CoverPreloader(@NonNull Activity activity,
                   @NonNull MediaListContract.MediaListController itemProvider) {
        this.itemProvider = itemProvider;
        this.activity = activity;
    }

    @Nullable
    @Override
    public RequestBuilder<?> getPreloadRequest(MediaData model) {
        boolean isDialogLogEnable = MediaDetailConfig.getDialogEnabled();
        // Set only when logging is on; the elapsed time is computed only under the same flag, so
        // the zero is never used.
        long preStart = 0;
        if (isDialogLogEnable) {
            String timeNodeInfo = String.format(Locale.getDefault(), "getPreloadRequestBuilder start [mediaId=%d]", model.getDataId());
            MediaDetailLogger.debug("CoverPreLoader", timeNodeInfo);
            preStart = System.currentTimeMillis();
        }
        String coverPicUrl = null;
        boolean isPreload = false;
        RequestBuilder<?> preRequest = null;
        MediaBean mediaBean = model.getMediaBean();
        if (null != mediaBean) {
            coverPicUrl = CoverLoader.getCoverPic(mediaBean);
            // Items lacking a URL or pic size get a null request, which means no preload for that
            // item.
            if (!TextUtils.isEmpty(coverPicUrl) && !TextUtils.isEmpty(mediaBean.getPic_size())) {
                preRequest = CoverLoader.loadCoverRequest(activity, coverPicUrl, false);
                if (null != preRequest) {
                    isPreload = true;
                }
            }
        }
        if (isDialogLogEnable) {
            long preTime = System.currentTimeMillis() - preStart;
            String nodeInifo = String.format(Locale.getDefault(),
                    "getPreloadRequestBuilder result [mediaId=%d][coverPic=%s][success=%b][pass=%d]",
                    model.getDataId(), coverPicUrl, isPreload, preTime);
            MediaDetailLogger.debug("CoverPreLoader", nodeInifo);
        }
        return preRequest;
    }

    @NonNull
    @Override
    public List<MediaData> getPreloadItems(int adapterPosition) {
        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug("CoverPreLoader", "getPreloadItems " + adapterPosition);
        }
        // Exactly one item per adapter position, so each position yields at most one cover
        // request.
        return Collections.singletonList(itemProvider.getMediaData(adapterPosition));
    }

}
