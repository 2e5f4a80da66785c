/*
 * Adapts a UserBean so a user profile can be shared; the share URL is the user's URL, or null when
 * there is no bean.
 */
package com.renvozo.meipaimv.community.share.bean;

import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;

public class ShareUser implements OnSharesListener {

    private final UserBean mUserBean;

    public ShareUser(UserBean userBean) {
        mUserBean = userBean;
    }

    @Override
    public String getShareUrl() {
        return mUserBean != null ? mUserBean.getUrl() : null;
    }

    public UserBean getUserBean() {
        return mUserBean;
    }
}
