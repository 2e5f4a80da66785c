package com.renvozo.meipaimv.community.mediadetail2.section.media.model;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

import java.util.List;

/**
 * What a list page (feed, homepage) offers the detail page through MediaListSignalTowerImpl: its
 * media list, loading its next page, and scrolling to the media the detail page shows.
 */
public interface MediaSectionCallback {

    /**
     * Loads the next page; the result comes back through setLoadSuccess/setLoadError/setLoadEmpty.
     */
    void onLoadMore();

    @Nullable
    List<MediaData> getMediaList();

    void onScrollToMedia(MediaData mediaData);
}
