/*
 * Holder that pairs one MediaData with one CommentData. Both fields are public and final, and both
 * constructor arguments are marked @NonNull.
 */
package com.renvozo.meipaimv.community.mediadetail2.a;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

/**
 * 媒体评论关系对
 */
public class MediaCommentPair {

    public final MediaData media;
    public final CommentData comment;

    public MediaCommentPair(@NonNull final MediaData media, @NonNull final CommentData comment) {
        this.media = media;
        this.comment = comment;
    }
}
