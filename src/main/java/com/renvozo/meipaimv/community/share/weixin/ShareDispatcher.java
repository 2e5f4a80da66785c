/*
 * Routes share requests to one lazily created sharer per platform, all built with the same
 * fragment and callback. Each sharer is reused on later calls. The two WeChat entry points share a
 * single WeixinShareHandler and differ only in the mode set before each share. release() releases
 * every sharer that was created, then calls a_2.a(true, true).
 */
package com.renvozo.meipaimv.community.share.weixin;

import android.support.v4.app.Fragment;

import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;

/**
 * 分发各平台分享
 */
public class ShareDispatcher {

    private QqShare qqShare;
    private QzoneShare qzoneShare;
    private WeiboShare weiboShare;
    private WeixinShareHandler wechatShare;

    private Fragment fragment;
    private ShareCallback callback;


    /**
     * The callback may be null; BaseSharer then skips notification.
     */
    public ShareDispatcher(Fragment fragment, ShareCallback callback) {
        if (fragment == null) {
            throw new IllegalArgumentException(" Fragment must be no null ");
        }
        this.fragment = fragment;
        this.callback = callback;
    }

    public void release() {
        // After this, a later shareTo call would build a sharer with a null fragment, which
        // BaseSharer rejects with IllegalArgumentException.
        fragment = null;
        callback = null;
        if (qqShare != null) {
            qqShare.release();
            qqShare = null;
        }
        if (qzoneShare != null) {
            qzoneShare.release();
            qzoneShare = null;
        }
        if (wechatShare != null) {
            wechatShare.release();
            wechatShare = null;
        }
        if (weiboShare != null) {
            weiboShare.release();
            weiboShare = null;
        }
        com.renvozo.libmtsns.framwork.a_2.a(true, true);
    }

    public void shareToQq(final ShareArgsBean shareArgsBean) {
        // Created on first use and then reused, so the same listener and shareArgs state carry
        // over between calls.
        if (qqShare == null) {
            qqShare = new QqShare(fragment, callback);
        }
        qqShare.share(shareArgsBean);
    }

    public void shareToQzone(final ShareArgsBean shareArgsBean) {
        if (qzoneShare == null) {
            qzoneShare = new QzoneShare(fragment, callback);
        }
        qzoneShare.share(shareArgsBean);
    }

    public void shareToWechatTimeline(final ShareArgsBean shareArgsBean) {
        // Shared with shareToWechatSession, so one handler serves both modes.
        if (wechatShare == null) {
            wechatShare = new WeixinShareHandler(fragment, callback);
        }
        // true: 分享到朋友圈
        wechatShare.setFriendFeedMode(true).share(shareArgsBean);
    }

    public void shareToWechatSession(final ShareArgsBean shareArgsBean) {
        if (wechatShare == null) {
            wechatShare = new WeixinShareHandler(fragment, callback);
        }
        // The mode is set on every call because the handler may last have been used for the
        // timeline.
        wechatShare.setFriendFeedMode(false).share(shareArgsBean);
    }

    public void shareToWeibo(final ShareArgsBean shareArgsBean) {
        if (weiboShare == null) {
            weiboShare = new WeiboShare(fragment, callback);
        }
        weiboShare.share(shareArgsBean);
    }

}
