package com.renvozo.meipaimv.community.feedline.interfaces;

import android.support.v7.widget.RecyclerView;

/**
 * Binds the rows of a registry's view type; setEnabled passes the list's paused state on.
 */
public interface ViewModelCallback<VH extends RecyclerView.ViewHolder> {
    void bindViewHolder(VH holder, int position, Object data);

    void setEnabled(boolean enabled);
}
