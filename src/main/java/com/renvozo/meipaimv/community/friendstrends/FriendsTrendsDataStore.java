/*
 * Holds the feed list shared between the adapter and whoever supplies the dependency, plus a set
 * of media ids already shown, which the adapter uses to drop duplicates when appending pages.
 */
package com.renvozo.meipaimv.community.friendstrends;

import com.renvozo.meipaimv.bean.FeedMVBean;

import java.util.HashSet;
import java.util.List;

class FriendsTrendsDataStore {
    private List<FeedMVBean> feeds;
    private final HashSet<Long> seenIds = new HashSet<>();

    void clearSeen() {
        seenIds.clear();
    }

    public void setFeeds(List<FeedMVBean> feeds) {
        this.feeds = feeds;
    }

    /**
     * Returns false when the set is empty, and otherwise reports whether the id was present.
     */
    boolean removeSeen(long data) {
        return !seenIds.isEmpty() && seenIds.remove(data);
    }

    public List<FeedMVBean> getFeeds() {
        return feeds;
    }

    /**
     * True only when the id was not already in the set.
     */
    boolean addSeen(long data) {
        return seenIds.add(data);
    }

}
