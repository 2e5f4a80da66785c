/*
 * A final UserBean set once and read through getUser; it has the same shape as UserBeanHolder but
 * is a separate class.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.UserBean;

public class UserBeanWrapper {
    private final UserBean user;

    public UserBeanWrapper(UserBean user) {
        this.user = user;
    }

    public UserBean getUser() {
        return user;
    }
}
