package com.renvozo.meipaimv.community.feedline.payload;

import com.renvozo.meipaimv.bean.UserBean;

/**
 * Partial-bind payload: only the follow button of the user's rows is rebound.
 */
public class FollowPayload {
    private final UserBean user;

    public FollowPayload(UserBean user) {
        this.user = user;
    }

    public UserBean getUser() {
        return user;
    }
}
