/*
 * Base adapter for lists that page one item at a time. The constructor attaches a PagerSnapHelper
 * so scrolling settles on a single item, marks the list as fixed-size, turns off item animations
 * and caches five off-screen views.
 */
package com.renvozo.meipaimv.community.feedline.adapter;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.renvozo.support.widget.BaseRecyclerAdapter;
import com.renvozo.support.widget.RecyclerListView;

public abstract class PagerSnapAdapter<VH extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<VH> {
    public PagerSnapAdapter(RecyclerListView recyclerView) {
        super(recyclerView);
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setItemViewCacheSize(5);
    }
}
