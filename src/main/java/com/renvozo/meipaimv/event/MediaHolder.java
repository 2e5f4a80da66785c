/*
 * Wraps a MediaBean, which is null when the no-argument constructor is used; it also keeps a
 * private id that starts at DEFAULT_ID.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * 媒体数据持有类。
 */
public class MediaHolder {
    public static final Long DEFAULT_ID = -10L;
    private Long id = DEFAULT_ID;
    private MediaBean media = null;

    public MediaHolder() {

    }

    public MediaHolder(MediaBean media) {
        this.media = media;
    }

    public MediaBean getMedia() {
        return media;
    }
}
