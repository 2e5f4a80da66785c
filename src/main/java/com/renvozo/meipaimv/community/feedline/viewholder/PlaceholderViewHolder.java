package com.renvozo.meipaimv.community.feedline.viewholder;

import android.support.v7.widget.RecyclerView;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    /**
     * The constructor is protected, so only subclasses or same-package code create instances.
     */
    public FollowViewHolder contentHolder;

    protected PlaceholderViewHolder() {
        super(null);
    }
}
