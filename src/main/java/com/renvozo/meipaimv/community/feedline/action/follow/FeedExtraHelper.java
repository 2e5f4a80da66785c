package com.renvozo.meipaimv.community.feedline.action.follow;

import android.view.View;

import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;

/**
 * Extra actions a feed offers on its items; for now the follow button's click.
 */
public interface FeedExtraHelper {
    /**
     * The listener for the follow button of the item at position, which follows user and plays
     * the button's animation.
     */
    View.OnClickListener createClickListener(int position, UserBean user, FollowAnimButton followButton, View clickedView);
}
