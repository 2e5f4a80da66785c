/* Stand-in for the support widget library's adapter with header and footer views. */
package com.renvozo.support.widget;

import android.support.v7.widget.RecyclerView;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<VH> {
    public HeaderFooterAdapter(RecyclerListView listView) {
        super(listView);
    }
}
