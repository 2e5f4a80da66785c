/*
 * Exposes one accessor that hands homepage code its user-view data manager.
 */
package com.renvozo.meipaimv.community.homepage;

import com.renvozo.meipaimv.community.homepage.view.HomepageUserView;

/**
 * 个人主页数据提供器
 */
public interface HomepageDataProvider {
    HomepageUserView getDataManager();
}
