/*
 * Immutable wrapper for a MediaBean fixed at construction; a null argument is kept as it is.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * 封装媒体数据的事件总线(EventBus)事件委托类。
 */
public final class MediaHolderFinal {
    private final MediaBean media;

    public MediaHolderFinal(MediaBean media) {
        this.media = media;
    }

    public MediaBean getMedia() {
        return this.media;
    }
}
