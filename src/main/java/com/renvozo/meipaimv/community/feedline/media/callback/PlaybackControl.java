package com.renvozo.meipaimv.community.feedline.media.callback;

/**
 * 播放控制
 */
public interface PlaybackControl {

    /**
     * 启动播放
     */
    void onPlay();

    /**
     * 暂停播放
     */
    void onPause();
}
