/*
 * Chooses the list's layout manager.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

class LayoutManagerFactory {
    public static RecyclerView.LayoutManager createLayoutManager(Context context, boolean changeLayout) {
        // true gives a single-column list; false gives a two-column vertical staggered grid.
        return changeLayout ? new LinearLayoutManager(context) :
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

}
