/*
 * Immutable bus payload carrying a user id and whether that user's homepage feed should use the
 * grid style.
 */
package com.renvozo.meipaimv.community.homepage;

/**
 * 个人主页Feed风格变更的总线事件
 */
public class HomepageFeedStyleEvent {

    private final boolean gridStyle;
    private final long uid;

    public HomepageFeedStyleEvent(long uid, boolean gridStyle) {
        this.gridStyle = gridStyle;
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public boolean getGridStyle() {
        return gridStyle;
    }
}
