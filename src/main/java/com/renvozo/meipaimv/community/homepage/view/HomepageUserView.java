/*
 * Declares what a homepage user screen exposes: loading and tab state, list style, whether the
 * profile is the viewer's own, the user id as a string, the header view, and hooks for follow
 * progress, user binding, follow state and remark.
 */
package com.renvozo.meipaimv.community.homepage.view;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.utils.GridDividerManager;

public interface HomepageUserView {

    void setLoading(boolean isLoading);

    void setTabCount(int tabCount);

    void selectTab(int tabIndex);

    boolean isTabSelected(int tabIndex);

    boolean isListStyle();

    boolean isSelf();

    String getUserId();

    HomepageView getHeaderView();

    UserBean getCurrentUser();

    void onFollowStart();

    void onFollowEnd();

    void bindUser(final UserBean user);

    void updateFollowState(final boolean isFollowing, final GridDividerManager manager);

    void setRemark(@Nullable final String remark);
}
