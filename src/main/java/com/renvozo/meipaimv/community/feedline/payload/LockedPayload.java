package com.renvozo.meipaimv.community.feedline.payload;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * Partial-bind payload: only the media's locked state is rebound.
 */
public class LockedPayload {
    private final MediaBean mediaBean;

    public LockedPayload(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }
}
