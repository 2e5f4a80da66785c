/*
 * Adds the title, comment count, caption, follow button, avatar, badge and user name views to the
 * base media holder. The constructor only passes the row view up.
 */
package com.renvozo.meipaimv.community.feedline.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;

public class FollowViewHolder extends BaseMediaViewHolder {
    public TextView titleView;
    public TextView commentCountView;
    public TextView captionView;
    public FollowAnimButton followButton;
    public ImageView avatarView;
    public ImageView verifiedBadge;

    public TextView userNameView;

    public FollowViewHolder(View itemView) {
        super(itemView);
    }
}
