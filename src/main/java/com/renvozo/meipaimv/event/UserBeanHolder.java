/*
 * Immutable wrapper for a UserBean that is fixed at construction and read through getUser.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.UserBean;

public class UserBeanHolder {
    private final UserBean user;

    public UserBeanHolder(UserBean user) {
        this.user = user;
    }

    public UserBean getUser() {
        return user;
    }
}
