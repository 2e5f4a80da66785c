/*
 * Enumerates the five commands that can follow the end of a guide.
 */
package com.renvozo.meipaimv.config;

/*引导结束的命令*/
public enum GuideEndCommand {
    /*显示登录框*/
    SHOW_LOGIN_DIALOG,
    TAKE_300s,
    LIVE_CHANNEL,
    MUSICAL_SHOW,
    BLING_BLING;
}
