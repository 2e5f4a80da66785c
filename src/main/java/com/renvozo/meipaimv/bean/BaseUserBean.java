/*
 * User-level bean that adds a badge list to BaseBean; the list reference is stored and returned as
 * given.
 */
package com.renvozo.meipaimv.bean;

import java.util.List;

public class BaseUserBean extends BaseBean {


    private List<UserBadgeBean> badge_list;

    public List<UserBadgeBean> getBadge_list() {
        return badge_list;
    }

    public void setBadge_list(List<UserBadgeBean> badge_list) {
        this.badge_list = badge_list;
    }

}
