/*
 * Lists the pages a share can start from, each tied to a fixed integer code that getValue returns,
 * with -1 for the default.
 */
package com.renvozo.meipaimv.community.share.type;

public enum SharePageType{
    FROM_DEFAULT(-1),
    FROM_HOMEPAGE_MINE(0),
    FROM_HOMEPAGE_OTHERS(1),
    FROM_FRIENDS_TRENDS(2),
    FROM_COLUMN_FEED_ACTIVITY(3),
    FROM_MEDIA_DETAIL_MINE(4),
    FROM_MEDIA_DETAIL_OTHERS(5);
    private int value;
    SharePageType(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
