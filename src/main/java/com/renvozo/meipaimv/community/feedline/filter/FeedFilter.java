package com.renvozo.meipaimv.community.feedline.filter;

import com.renvozo.meipaimv.community.feedline.listener.FeedItemListener;

/**
 * A feed list's item listener, set on every binder of a media list at once.
 */
public interface FeedFilter extends FeedItemListener {
}
