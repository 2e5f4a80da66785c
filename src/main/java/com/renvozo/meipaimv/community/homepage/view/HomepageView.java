/*
 * Declares the homepage header host: callbacks for page change, load error, title and follow
 * state, plus getters for its top, id, image, remark, name and follow button views, the header
 * binder, the tab pager and the refresh view. HomepageUserInfoBinder and HomepageVisibilityHelper
 * null-check the view getters they call.
 */
package com.renvozo.meipaimv.community.homepage.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;
import com.renvozo.meipaimv.community.homepage.helper.HomepageUserInfoBinder;

public interface HomepageView {

    void onPageChanged();

    void onLoadError();

    /**
     * 加载错误时设置标题
     *
     * @param title 标题
     */
    void setTitle(String title);

    void setFollowState(boolean isFollowing);

    View getTopView();

    TextView getIdView();

    ImageView getImageView();

    TextView getRemarkView();

    TextView getNameView();

    FollowAnimButton getFollowButton();

    HomepageUserInfoBinder getHeaderBinder();

    ViewPager getPager();

    ListRefreshView getVisibilityHelper();
}
