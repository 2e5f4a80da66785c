package com.renvozo.meipaimv.community.feedline.payload;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * Partial-bind payload: only the media's like state and count is rebound.
 */
public class MediaLikePayload {
    private final MediaBean mediaBean;

    public MediaLikePayload(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }
}
