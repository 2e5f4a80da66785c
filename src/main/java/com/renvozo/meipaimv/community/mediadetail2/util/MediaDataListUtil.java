/*
 * Converts three kinds of server beans into MediaData lists for the detail screen. Each method
 * walks its input in order and keeps only entries whose media bean and media id are non-null. The
 * result is always a new list, empty for null or empty input, so callers never get null. Only the
 * recommend conversion also carries over the unlike parameters.
 */
package com.renvozo.meipaimv.community.mediadetail2.util;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaRecommendBean;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

import java.util.ArrayList;
import java.util.List;

public class MediaDataListUtil {
    /**
     * 从推荐数据列表中转换成MediaData列表.
     */
    @NonNull
    public static List<MediaData> fromRecommendBeans(List<MediaRecommendBean> recommendBeans) {
        List<MediaData> mediaDataList = new ArrayList<>();
        if (recommendBeans != null && !recommendBeans.isEmpty()) {
            for (MediaRecommendBean recommendBean : recommendBeans) {
                // List elements must be non-null, because getMedia is called on each one. Entries
                // with no media or no media id are dropped, so the output can be shorter than the
                // input.
                if (recommendBean.getMedia() != null && recommendBean.getMedia().getId() != null) {
                    MediaData mediaData = new MediaData(recommendBean.getMedia().getId(), recommendBean.getMedia());
                    // Attaching the unlike params here lets MediaDetailChecks.hasUnlikeParam later
                    // match their media id against this data id.
                    mediaData.setUnlikeParams(recommendBean.getUnlike_params());
                    mediaDataList.add(mediaData);
                }

            }
        }
        return mediaDataList;
    }

    @NonNull
    public static List<MediaData> fromFeedMVBeans(List<FeedMVBean> feedMVBeans) {
        List<MediaData> mediaDataList = new ArrayList<>();
        if (feedMVBeans != null && !feedMVBeans.isEmpty()) {
            for (FeedMVBean feedMVBean : feedMVBeans) {
                // As in fromRecommendBeans, elements must be non-null, since getMediaBean is
                // called on each feed wrapper.
                MediaBean mediaBean = feedMVBean.getMediaBean();
                if (mediaBean == null) {
                    mediaBean = null;
                }
                if (mediaBean != null && mediaBean.getId() != null) {
                    MediaData mediaData = new MediaData(mediaBean.getId(), mediaBean);
                    mediaDataList.add(mediaData);
                }
            }
        }
        return mediaDataList;
    }

    @NonNull
    public static List<MediaData> fromMediaBeans(List<MediaBean> mediaBeans) {
        List<MediaData> mediaDataList = new ArrayList<>();
        if (mediaBeans != null && !mediaBeans.isEmpty()) {
            for (MediaBean mediaBean : mediaBeans) {
                // Unlike the other two conversions, null elements are tolerated here. For example,
                // [A with id 5, null, B with null id] gives a one-element list holding A.
                if (mediaBean != null && mediaBean.getId() != null) {
                    MediaData mediaData = new MediaData(mediaBean.getId(), mediaBean);
                    mediaDataList.add(mediaData);
                }
            }
        }
        return mediaDataList;
    }
}
