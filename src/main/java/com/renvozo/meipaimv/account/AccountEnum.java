/*
 * Names the five third-party account platforms as plain constants with no data.
 */
package com.renvozo.meipaimv.account;

/**
 * 第三方平台
 */
public enum AccountEnum {
    WEIBO, QQ, QZONE, WEIXIN, WEIXIN_LINE
}
