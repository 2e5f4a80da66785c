/*
 * Gives the Glide preloader the pixel size to preload a media cover at, computed with
 * CoverLoader.getCoverSize for the window passed to the constructor. A size is produced only when
 * the item has both a cover URL and a pic size, matching the condition CoverPreloader uses when it
 * builds the request. When the dialog flag is on, each call is logged as success or failure along
 * with its duration.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.cover;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailLogger;
import com.renvozo.meipaimv.glide.preload.Preloader;

import java.util.Locale;

/**
 * 媒体详情封面尺寸
 */
class CoverSizeProvider implements Preloader.SizeProvider<MediaData> {
    /**
     * Window used to scale every cover size; it is fixed at construction.
     */
    private final Window window;

    CoverSizeProvider(@NonNull Window window) {
        this.window = window;
    }

    @Nullable
    @Override
    public int[] getPreloadSize(MediaData media, int adapterPosition, int itemPosition) {
        boolean isDialogLogEnable = MediaDetailConfig.getDialogEnabled();
        long preStart = 0;
        if (isDialogLogEnable) {
            String timeNodeInfo = String.format(Locale.getDefault(), "getPreloadSize start [mediaId=%s][pos=%d]", media.getDataId(), adapterPosition);
            MediaDetailLogger.debug("CoverSizeProvider", timeNodeInfo);
            preStart = System.currentTimeMillis();
        }
        boolean success = false;
        String coverPicUrl = null;
        // Stays empty unless the success branch runs; the success log is the only code that reads
        // size[0] and size[1], so the empty array is never indexed.
        int[] size = new int[0];
        MediaBean mediaBean = media.getMediaBean();
        if (mediaBean != null) {
            coverPicUrl = CoverLoader.getCoverPic(mediaBean);
            if (!TextUtils.isEmpty(coverPicUrl) && !TextUtils.isEmpty(mediaBean.getPic_size())) {
                success = true;
                size = CoverLoader.getCoverSize(mediaBean, window);
            }
        }
        if (isDialogLogEnable) {
            long preTime = System.currentTimeMillis() - preStart;
            String nodeInifo;
            // success is set only alongside a real size, which is why this branch can read both
            // elements.
            if (success) {
                nodeInifo = String.format(Locale.getDefault(),
                        "getPreloadSize success [pos=%d][mediaId=%d][coverUrl=%s][size=%d,%d][pass=%d]",
                        adapterPosition, media.getDataId(), coverPicUrl, size[0], size[1], preTime);
            } else {
                nodeInifo = String.format(Locale.getDefault(),
                        "getPreloadSize fail [pos=%d][mediaId=%d][coverUrl=%s][pass=%d]",
                        adapterPosition, media.getDataId(), coverPicUrl, preTime);
            }
            MediaDetailLogger.debug("CoverSizeProvider", nodeInifo);
        }
        return size;
    }
}
