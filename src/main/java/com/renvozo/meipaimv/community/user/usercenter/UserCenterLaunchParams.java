/*
 * Carries the personal-center launch values as a serializable bean inside the Intent; a new
 * instance holds type 0, uid -1 and count 0, and the message type is the only value this class
 * lets a caller change.
 */
package com.renvozo.meipaimv.community.user.usercenter;

import java.io.Serializable;

/**
 * 启动个人中心的参数，跟随 Intent 传递（键 "param"），描述打开后要跳转的消息类型。
 */
public class UserCenterLaunchParams implements Serializable {
    private int openMessageType = 0;
    private long openMessageDirectMsgUid = -1;
    private int openMessageCount = 0;

    public int getOpenMessageType() {
        return openMessageType;
    }

    public void setOpenMessageType(int openMessageType) {
        this.openMessageType = openMessageType;
    }

    public long getOpenMessageDirectMsgUid() {
        return openMessageDirectMsgUid;
    }

    public int getOpenMessageCount() {
        return openMessageCount;
    }
}
