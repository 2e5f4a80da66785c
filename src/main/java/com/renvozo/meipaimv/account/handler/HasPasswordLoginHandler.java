/*
 * Marks the logged-in user as having a password and saves that change, then runs the
 * BaseLoginHandler handling for the same result.
 */
package com.renvozo.meipaimv.account.handler;

import com.renvozo.library.account.b.h;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;

/**
 * 带密码设置标记的登录处理
 */
public class HasPasswordLoginHandler extends BaseLoginHandler {

    /**
     * 标记设置密码
     */
    private void markPasswordSet() {
        UserBean userBean = AccountHelper.getLoginUser();
        if (userBean != null) {
            // A null flag counts as not set, and the database write happens only when the flag
            // changes from null or false to true.
            if (userBean.getHas_password() == null || !userBean.getHas_password()) {
                userBean.setHas_password(true);

                UserDatabaseManager.getInstance().updateUser(userBean);
            }
        }
    }

    @Override
    public void handleResult(h loginResult) {
        markPasswordSet();
        // The flag is stored before the parent handling starts.
        super.handleResult(loginResult);
    }
}
