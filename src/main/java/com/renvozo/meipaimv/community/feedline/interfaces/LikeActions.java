package com.renvozo.meipaimv.community.feedline.interfaces;

/**
 * Adds no members of its own; everything comes from FeedItemRegistry.
 */
public interface LikeActions extends FeedItemRegistry {
}
