/* Stand-in for the support widget library's adapter with header and footer views. */
package com.renvozo.support.widget;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerBaseAdapter<VH> {
    public RecyclerListAdapter(RecyclerListView listView) {
        super(listView);
    }
}
