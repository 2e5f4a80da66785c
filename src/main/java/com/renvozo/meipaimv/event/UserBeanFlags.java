/*
 * Wraps a UserBean with silent and saved flags that both start false. The no-argument constructor
 * leaves the user null, and only the two-argument constructor sets silent.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.UserBean;

public class UserBeanFlags {

    private boolean silent = false;
    private boolean saved = false;
    private UserBean user;

    public UserBeanFlags() {
    }

    public UserBeanFlags(UserBean user) {
        this.user = user;
    }

    public UserBeanFlags(UserBean user, boolean silent) {
        this.silent = silent;
        this.user = user;
    }

    public UserBean getUser() {
        return user;
    }
}
