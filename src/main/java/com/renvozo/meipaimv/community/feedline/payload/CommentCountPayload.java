package com.renvozo.meipaimv.community.feedline.payload;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * Partial-bind payload: only the media's comment count is rebound.
 */
public class CommentCountPayload {
    private final MediaBean mediaBean;

    public CommentCountPayload(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }
}
