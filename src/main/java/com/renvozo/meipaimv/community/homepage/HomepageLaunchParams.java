/*
 * Serializable launch description for the user homepage. It is built through the nested builder
 * from either a user name or a UserBean, plus a statistics source.
 */
package com.renvozo.meipaimv.community.homepage;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.bean.UserBean;

import java.io.Serializable;

/**
 * 用于描述启动用户主页，用以跟随 Intent 传递。
 */
public class HomepageLaunchParams implements Serializable {
    public final String userName;
    public final UserBean userBean;
    /**
     * Defaults to 0 unless statisticsFrom is called; unlike the other fields it is not final.
     */
    public int statisticsUserShowFrom;

    public static class HomepageLaunchParamsBuilder {
        private String userName = null;
        private UserBean userBean;
        private int statisticsUserShowFrom;

        /**
         * Each constructor sets one identity field and leaves the other null, so a built instance
         * carries a name or a bean, not both.
         */
        public HomepageLaunchParamsBuilder(@NonNull String userId) {
            this.userName = userId;
        }

        public HomepageLaunchParamsBuilder(@NonNull UserBean user) {
            this.userBean = user;
        }

        public HomepageLaunchParamsBuilder statisticsFrom(int statisticsUserShowFrom) {
            this.statisticsUserShowFrom = statisticsUserShowFrom;
            return this;
        }

        public HomepageLaunchParams build() {
            return new HomepageLaunchParams(userName, userBean,
                    statisticsUserShowFrom);
        }
    }

    private HomepageLaunchParams(String userId, UserBean userBean,
                                 int statisticsUserShowFrom) {
        this.userName = userId;
        this.userBean = userBean;
        this.statisticsUserShowFrom = statisticsUserShowFrom;
    }
}
