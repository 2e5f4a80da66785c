/*
 * Declares the callback that sharers invoke with a share's success flag.
 */
package com.renvozo.meipaimv.community.share.callback;

/**
 * 分享结果回调
 */
public interface ShareCallback {

    void onFinished(boolean isSuccess);

}
