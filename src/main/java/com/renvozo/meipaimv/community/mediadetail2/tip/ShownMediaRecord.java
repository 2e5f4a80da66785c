/*
 * Counts distinct media ids marked with visibility 1; other visibility values and repeated ids
 * leave the count unchanged.
 */
package com.renvozo.meipaimv.community.mediadetail2.tip;

import java.util.HashMap;

/**
 * 记录已经展示过的媒体
 */
public class ShownMediaRecord {
    private final HashMap<Long, Integer> shownMediaIds = new HashMap<>();

    public ShownMediaRecord() {
    }

    public int getShownCount() {
        return shownMediaIds.size();
    }

    public void markShown(long id, int visibility) {
        // The long id is boxed to a Long key, and the first mark of an id is kept.
        if (visibility == 1 && shownMediaIds.get(id) == null) {
            shownMediaIds.put(id, visibility);
        }
    }
}
