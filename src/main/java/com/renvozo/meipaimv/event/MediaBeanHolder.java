/*
 * Wraps a MediaBean; the no-argument constructor leaves it null, so getMedia can return null.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.MediaBean;

public class MediaBeanHolder {

    private MediaBean media;

    public MediaBeanHolder() {
    }

    public MediaBeanHolder(MediaBean media) {
        this.media = media;
    }

    public MediaBean getMedia() {
        return media;
    }
}
