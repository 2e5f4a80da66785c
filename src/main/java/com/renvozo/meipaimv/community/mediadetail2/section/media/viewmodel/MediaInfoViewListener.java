/*
 * Receives integer action codes, with the source info panel and media, from the detail item's
 * click handlers.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

public interface MediaInfoViewListener {
    void onMediaInfoAction(@NonNull MediaInfoLayout mediaInfoLayout, int action, MediaData mediaData);
}
