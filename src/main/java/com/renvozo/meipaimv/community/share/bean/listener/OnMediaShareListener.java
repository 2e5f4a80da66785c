/*
 * Extends the share-URL contract with lock and video-saving flags.
 */
package com.renvozo.meipaimv.community.share.bean.listener;

/**
 * 实现此接口获得分享数据
 */
public interface OnMediaShareListener extends OnSharesListener {

    boolean isLocked();

    boolean isAllowToSaveVideo();
}
