/*
 * Source pages of a media action, each with the int code that getValue reports.
 */
package com.renvozo.meipaimv.statistics.from;

/**
 * 对视频操作的来源页面，值随打开详情页的参数上报
 */
public enum MediaOptFrom {
    HOME_PAGE(1),
    FRIENDS_TRENDS(2);

    private final int value;

    MediaOptFrom(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
