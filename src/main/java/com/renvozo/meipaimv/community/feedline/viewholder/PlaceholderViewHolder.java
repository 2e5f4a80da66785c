/*
 * Wraps a row view that can point to a FollowViewHolder for its content; contentHolder starts as
 * null.
 */
package com.renvozo.meipaimv.community.feedline.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public FollowViewHolder contentHolder;

    /**
     * Protected, so only subclasses or classes in this package can construct it.
     */
    protected PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
