/*
 * Follow-related helpers for UserBean: deriving a follow status code, reading the logged-in
 * account's uid, and copying profile fields from one bean to another.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.UserBean;

public class UserFollowHelper
{

    /**
     * 判断该用户是否被当前登录者关注
     */
    public static int getFollowStatus(UserBean bean)
    {

        // Null flags count as false, and followed_by is only checked once following is true; for
        // example following=true, followed_by=null gives 1, while following=false,
        // followed_by=true gives 0.
        if (bean != null && bean.getFollowing() != null && bean.getFollowing())
        {
            if (bean.getFollowed_by() != null && bean.getFollowed_by())
            {
                return 2; // 互相关注
            } else
            {
                return 1; // 已关注
            }
        } else
        {
            return 0; // 未关注
        }
    }

    public static long getCurrentUserId()
    {
        return AccountHelper.getAccount().getUid();
    }

    /**
     * Overwrites nine profile fields of to with the values from from, nulls included; no other
     * field of to is touched. Both beans must be non-null.
     */
    public static void copyUserInfo(UserBean to, UserBean from)
    {

        to.setAvatar(from.getAvatar());
        to.setCity(from.getCity());
        to.setProvince(from.getProvince());
        to.setCountry(from.getCountry());
        to.setGender(from.getGender());
        to.setScreen_name(from.getScreen_name());
        to.setDescription(from.getDescription());
        to.setBirthday(from.getBirthday());
        to.setConstellation(from.getConstellation());

    }
}
