/*
 * Carries the state for one like toggle: the media bean, the holder that reports the item's feed
 * position, and the views to redraw. It also holds an optional Lockable that LikeController locks
 * while a request is in flight and unlocks when LikeCallback finishes.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.features.position.PositionHolder;

public class LikeContext {

    private final @NonNull MediaBean media;
    private final @NonNull PositionHolder feedContext;
    /**
     * When null, performLike skips the busy check and never locks, so taps are not serialized for
     * this item.
     */
    @Nullable
    private Lockable requestState;

    public LikeContext(@NonNull MediaBean mediaBean, @NonNull PositionHolder owner) {
        this.media = mediaBean;
        this.feedContext = owner;
    }

    @Nullable
    private LikeViewHolder likeViews;

    @Nullable
    public LikeViewHolder getLikeViews() {
        return likeViews;
    }

    public void setRequestState(@Nullable Lockable requestState) {
        this.requestState = requestState;
    }

    public void setLikeViews(@Nullable LikeViewHolder likeViews) {
        this.likeViews = likeViews;
    }

    @NonNull
    public MediaBean getMedia() {
        return media;
    }

    @NonNull
    public PositionHolder getFeedContext() {
        return feedContext;
    }

    @Nullable
    public Lockable getRequestState() {
        return requestState;
    }
}
