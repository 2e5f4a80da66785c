/*
 * Event carrying a user and an optional action string. LoginWorker posts it after a login
 * succeeds, taking the action from its login params, or null when it has none.
 */
package com.renvozo.meipaimv.event;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.UserBean;

/**
 * 登录事件。
 */
public class LoginEvent {
    /**
     * 标记事件是否已被响应。
     */
    public boolean handled = false;
    /**
     * 是否已提示过
     */
    private boolean shown = true;
    /**
     * Stays null unless the two-argument constructor supplies an action.
     */
    @Nullable
    private String action = null;
    private UserBean user;

    public LoginEvent() {
    }

    public LoginEvent(UserBean user, @Nullable String action) {
        this.user = user;
        this.action = action;
    }

    public UserBean getUser() {
        return user;
    }

    public boolean isShown() {
        return shown;
    }

    @Nullable
    public String getAction() {
        return action;
    }
}
