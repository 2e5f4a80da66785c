/*
 * Fills the homepage header from a UserBean through the views a HomepageView exposes, skipping any
 * view the host returns as null. The remark view shows the user id through a formatted string
 * resource and keeps the id string as its tag; the name view shows the screen name.
 */
package com.renvozo.meipaimv.community.homepage.helper;

import android.view.View;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;

/**
 * 绑定用户主页的用户信息
 */
public class HomepageUserInfoBinder {

    private final HomepageView view;

    public HomepageUserInfoBinder(HomepageView view) {
        this.view = view;
    }

    public void hideIdView() {
        // Hides the top view, not the id view that HomepageVisibilityHelper toggles.
        View topView = view.getTopView();
        if (topView != null) {
            topView.setVisibility(View.GONE);
        }
    }

    /**
     * 在界面上填充用户信息
     *
     * @param user 待填充的用户数据
     */
    public void bindUser(final UserBean user) {
        // A null user leaves every view untouched.
        if (user == null) return;
        TextView remark = view.getRemarkView();
        TextView name = view.getNameView();

        if (remark != null) {
            Long id = user.getId();
            // A missing id hides the remark and clears its tag, so no earlier id stays attached.
            if (id != null) {
                remark.setText(BaseApplication.getApplication().getResources().getString(R.string.meipai_id_2, String.valueOf(id)));
                remark.setVisibility(View.VISIBLE);
                remark.setTag(String.valueOf(user.getId()));
            } else {
                remark.setVisibility(View.GONE);
                remark.setTag(null);
            }

        }

        if (name != null) {
            name.setText(user.getScreen_name());
        }
    }
}
