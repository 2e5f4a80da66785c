/*
 * Result of loading a list of MediaData under a string key. It carries a flag for whether more
 * items exist and an ErrorData for a failed load.
 */
package com.renvozo.meipaimv.community.mediadetail2.a;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

import java.util.List;

/**
 * 媒体加载相关事件
 */
public class MediaListResult {

    public final String key;
    public final List<MediaData> mediaList;
    public final boolean hasMore;
    public final ErrorData error;

    public MediaListResult(@NonNull final String key, final List<MediaData> mediaList,
                           ErrorData error, final boolean hasMore) {
        this.key = key;
        this.mediaList = mediaList;
        this.hasMore = hasMore;
        this.error = error;
    }
}
