/*
 * Immutable snapshot of the feed switch: whether it is on and when it was saved, in seconds. The
 * timestamp decides which of two snapshots is newer.
 */
package com.renvozo.meipaimv.community.homepage.feedswitch;

/**
 * Feed开关的缓存状态对象
 */
public class FeedSwitchState {
    /**
     * true 代表开启，false，代表关闭
     */
    public final boolean enabled;
    /**
     * 保存时间(秒)
     */
    public final long timestamp;

    public FeedSwitchState(boolean enabled, long timestamp) {
        this.enabled = enabled;
        this.timestamp = timestamp;
    }
}
