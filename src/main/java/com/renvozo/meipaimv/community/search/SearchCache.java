/*
 * Holds static search state shared across the process (a long-keyed keyword map, a user list and a
 * current user) under one lock, and drops all of it in a single reset.
 */
package com.renvozo.meipaimv.community.search;

import android.support.v4.util.LongSparseArray;

import com.renvozo.meipaimv.bean.UserBean;

import java.util.ArrayList;

/**
 * <p>
 * 搜索结果缓存数据类
 */
public class SearchCache {

    private static final Object LOCK = new Object();

    private static LongSparseArray<String> keywordMap;

    private static ArrayList<UserBean> userList;

    private static UserBean currentUser;

    /**
     * 清除数据
     */
    public static void clearCache() {
        synchronized (LOCK) {
            // The map and list are emptied before being nulled, so code still holding the old
            // instances sees them empty.
            if (keywordMap != null) {
                keywordMap.clear();
            }
            if (userList != null) {
                userList.clear();
            }

            userList = null;
            currentUser = null;
            keywordMap = null;
        }
    }

}
