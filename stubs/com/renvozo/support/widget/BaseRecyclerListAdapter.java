/* Stand-in for the support widget library's adapter with header and footer views. */
package com.renvozo.support.widget;

import android.support.v7.widget.RecyclerView;

public abstract class BaseRecyclerListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    public BaseRecyclerListAdapter(RecyclerListView listView) {
        super(listView);
    }
}
