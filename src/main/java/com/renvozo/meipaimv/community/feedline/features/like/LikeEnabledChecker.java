/*
 * Single query that tells callers whether liking is currently enabled.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

public interface LikeEnabledChecker {

    boolean isLikeEnabled();
}
