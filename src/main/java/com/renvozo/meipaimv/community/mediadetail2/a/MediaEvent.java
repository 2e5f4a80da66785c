/*
 * Event that holds a single MediaData, marked @NonNull and set once in the constructor.
 */
package com.renvozo.meipaimv.community.mediadetail2.a;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

/**
 * 媒体相关事件
 */
public class MediaEvent {

    public final MediaData media;

    public MediaEvent(@NonNull final MediaData media) {
        this.media = media;
    }
}
