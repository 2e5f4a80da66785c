/*
 * Holds a share listener and an integer result code that stays 0 until setResultCode is called;
 * the nested SharePlatform enum names share targets, with Invalid first.
 */
package com.renvozo.meipaimv.community.share.event;

import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;

public class EventShareResult {
    private OnSharesListener shareListener;
    private int resultCode = 0;

    public EventShareResult() {
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setShareListener(OnSharesListener shareListener) {
        this.shareListener = shareListener;
    }

    public enum SharePlatform {
        Invalid, weixin_pyq, weixin, qq_zone, qq, sina, facebook, Meipai
    }
}
