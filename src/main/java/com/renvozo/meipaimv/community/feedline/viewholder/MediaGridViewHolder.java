/*
 * Holds the views of one staggered grid cell: a photo, icons, title, footer, action bars, a view
 * stub and a count text. The constructor only passes the row view to RecyclerView.ViewHolder, so
 * each public field stays null until assigned.
 */
package com.renvozo.meipaimv.community.feedline.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

public final class MediaGridViewHolder extends RecyclerView.ViewHolder {
    public DynamicHeightImageView photoView;
    public ImageView badgeIcon;
    public ImageView playIcon;
    public ImageView commentIcon;
    public ImageView shareIcon;
    public ImageView moreIcon;

    public TextView titleView;
    public ViewGroup footerContainer;

    public View likeBar;
    public View commentBar;
    public View shareBar;

    /**
     * A ViewStub inflates its layout only when inflated or made visible, and then removes itself
     * from the hierarchy.
     */
    public ViewStub stubView;
    public TextView countView;

    public MediaGridViewHolder(View itemView) {
        super(itemView);
    }
}
