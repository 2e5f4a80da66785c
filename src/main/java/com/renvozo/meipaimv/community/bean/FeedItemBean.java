package com.renvozo.meipaimv.community.bean;

import com.renvozo.meipaimv.community.location.PublishDataHolder;

/**
 * One row of a media list: the loaded bean it wraps plus the publish data the binders read.
 */
public class FeedItemBean<T> extends PublishDataHolder<T> {

    public FeedItemBean(T data) {
        super(data);
    }

    /**
     * The bean this row was made from.
     */
    public Object getData() {
        return getTarget();
    }
}
