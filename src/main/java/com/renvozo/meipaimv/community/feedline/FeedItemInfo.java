package com.renvozo.meipaimv.community.feedline;

import com.renvozo.meipaimv.statistics.from.MediaOptFrom;

/**
 * 信息流状态通知接口
 */

public interface FeedItemInfo {
    /**
     * 信息流大类型
     */
    int getPageType();

    /**
     * 二级分类id
     */
    long getFeedId();

    /**
     * 三级分类id
     */
    int getCategory();

    /**
     * 打开媒体的来源
     */
    MediaOptFrom getOptFrom();

    /**
     * 获得item在列表中的位置
     */
    int getPosition();

}
