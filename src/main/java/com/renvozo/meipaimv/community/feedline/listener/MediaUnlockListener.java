/*
 * Receives the media item once it has been unlocked successfully.
 */
package com.renvozo.meipaimv.community.feedline.listener;

import com.renvozo.meipaimv.bean.MediaBean;

public interface MediaUnlockListener {

    /**
     * 解锁成功回调
     *
     * @param media 当前解锁视频
     */
    void onMediaUnlocked(MediaBean media);
}
