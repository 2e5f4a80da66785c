package com.renvozo.meipaimv.community.share.bean.listener;

import java.io.Serializable;

/**
 * 实现此接口获得分享数据
 */
public interface OnSharesListener extends Serializable {
    /**
     * 获得网页分享URL地址
     */
    String getShareUrl();
}
