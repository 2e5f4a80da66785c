/* Stand-in for the support widget library's adapter with header and footer views. */
package com.renvozo.support.widget;

import android.support.v7.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerListAdapter<VH> {
    public BaseRecyclerAdapter(RecyclerListView listView) {
        super(listView);
    }
}
