/*
 * Event that ties a comment to a media item; both references are final and set once in the
 * constructor.
 */
package com.renvozo.meipaimv.community.mediadetail2.a;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

/**
 * 媒体评论相关的事件
 */
public class MediaCommentEvent {

    public final MediaData media;
    public final CommentData comment;

    public MediaCommentEvent(MediaData media, @NonNull final CommentData comment) {
        this.media = media;
        this.comment = comment;
    }
}
