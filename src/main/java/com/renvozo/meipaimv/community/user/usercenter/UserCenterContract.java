/*
 * Pairs a view that shows a user, cached or fetched, and reports whether it is still active, with
 * a presenter that refreshes and reports loading.
 */
package com.renvozo.meipaimv.community.user.usercenter;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.UserBean;

public class UserCenterContract {
    public interface View2 {
        @MainThread
        void displayUser(@Nullable UserBean user, boolean fromLocal);

        boolean isActive();
    }

    public interface Presenter {
        void refresh();

        boolean isLoading();
    }
}
