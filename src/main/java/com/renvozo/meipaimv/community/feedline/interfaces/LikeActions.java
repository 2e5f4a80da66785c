/*
 * Declares no members of its own; it only extends FeedItemRegistry for the same view holder type.
 */
package com.renvozo.meipaimv.community.feedline.interfaces;

import android.support.v7.widget.RecyclerView;

public interface LikeActions<VH extends RecyclerView.ViewHolder> extends FeedItemRegistry<VH> {
}
