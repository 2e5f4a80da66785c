package com.renvozo.meipaimv.community.share.type;

/**
 * Outside platforms that a share through the API can also post to.
 */
public enum ExternalShareType {
    SINA_WEIBO,
    FACEBOOK
}
