/*
 * Mutable holder for per-play statistics values. Every field starts at zero or false and changes
 * only through its setter, and fromScroll is the only value this class exposes for reading.
 */
package com.renvozo.meipaimv.community.mediadetail2.statistics;

/**
 * Bean类，记录播放统计中需要的一些状态
 * 
 */
public class PlayStatsState {
    /**
     * 播放时长
     */
    private int playTime = 0;
    /**
     * 本次播放时本页面从什么时候开始播放
     */
    private int startTime = 0;
    /**
     * 媒体的总时长
     */
    private int mediaTime = 0;
    /**
     * 本次播放是否来自滑动
     */
    private boolean fromScroll = false;
    /**
     * 滑动方向：1 向后，-1 向前，0 未滑动
     */
    private int scrollDirection = 0;
    /**
     * 展示位置相对初始位置的偏移
     */
    private int indicateOffset = 0;
    /**
     * 请求位置相对初始位置的偏移
     */
    private int requestOffset = 0;

    public PlayStatsState() {
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setFromScroll(boolean fromScroll) {
        this.fromScroll = fromScroll;
    }

    public boolean isFromScroll() {
        return fromScroll;
    }

    public void setMediaTime(int mediaTime) {
        this.mediaTime = mediaTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * No range check is made, so values other than 1, -1 and 0 are stored as given.
     */
    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    public void setIndicateOffset(int indicateOffset) {
        this.indicateOffset = indicateOffset;
    }

    /**
     * Both offsets are stored as given, negatives included.
     */
    public void setRequestOffset(int requestOffset) {
        this.requestOffset = requestOffset;
    }
}
