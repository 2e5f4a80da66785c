/*
 * Holds the views of one media card: photo, badge and play icons, avatar, name and caption icons,
 * a title, and the content, more, share, comment, like and footer bars. The constructor sets only
 * the row view, so every field starts as null.
 */
package com.renvozo.meipaimv.community.feedline.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

public final class MediaViewHolder extends RecyclerView.ViewHolder {
    public DynamicHeightImageView photoView;
    public ImageView badgeIcon;
    public ImageView playIcon;

    public ImageView avatarView;
    public ImageView nameIcon;
    public ImageView captionIcon;
    public ImageView commentIcon;
    public TextView titleView;

    public View contentBar;
    public View moreBar;
    public View shareBar;
    public View commentBar;
    public View likeBar;
    public View footerBar;

    public MediaViewHolder(View itemView) {
        super(itemView);
    }
}
