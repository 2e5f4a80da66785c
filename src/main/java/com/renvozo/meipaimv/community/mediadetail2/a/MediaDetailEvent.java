/*
 * Pairs a MediaData with an Action payload that says what happened to it. Action is an empty
 * marker interface. The two nested classes carry either a comment or a comment failure together
 * with its ErrorData.
 */
package com.renvozo.meipaimv.community.mediadetail2.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

/**
 * 单条详情事件集合
 */
public class MediaDetailEvent {

    public final MediaData media;
    public final Action listener;

    public MediaDetailEvent(@NonNull final MediaData media, @NonNull Action listener) {
        this.media = media;
        this.listener = listener;
    }

    /**
     * Has no methods, so a receiver must check the concrete class of listener to read any data.
     */
    public interface Action {

    }

    public static class CommentErrorEvent implements Action {

        public final ErrorData error;
        public final CommentData comment;

        public CommentErrorEvent(ErrorData error, @Nullable CommentData comment) {
            this.error = error;
            this.comment = comment;
        }
    }

    public static class CommentEvent implements Action {

        public final CommentData comment;

        public CommentEvent(@NonNull final CommentData comment) {
            this.comment = comment;
        }
    }
}
