/*
 * Opens a user's homepage when a feed view is clicked, reading the user from the view tag stored
 * under TagKeys.homepageBindKey.
 */
package com.renvozo.meipaimv.community.feedline.click;

import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.FeedItemInfo;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;

public class HomepageClickListener implements View.OnClickListener {

    private final FeedItemInfo config;
    private final BaseFragment fragment;

    public HomepageClickListener(BaseFragment fragment, FeedItemInfo config) {
        super();
        // Construction fails fast with IllegalArgumentException on a null config, while a null
        // fragment is accepted and turns every click into a no-op.
        if (config == null) {
            throw new IllegalArgumentException("GoToHomePage config is null ");
        }

        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        if (fragment != null) {
            Object object = v.getTag(TagKeys.homepageBindKey);
            // A tag that is missing or is not a UserBean is ignored, so an unbound view does
            // nothing when clicked.
            if (object instanceof UserBean) {
                UserBean user = (UserBean) object;
                HomepageLauncher.launch(fragment.getActivity(), new HomepageLaunchParams
                        .HomepageLaunchParamsBuilder(user)
                        .build());
            }
        }
    }
}
