package com.renvozo.meipaimv.community.feedline.interfaces;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Creates the holders of one view type of a feed list.
 */
public interface FeedItemRegistry<VH extends RecyclerView.ViewHolder> {
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);
}
