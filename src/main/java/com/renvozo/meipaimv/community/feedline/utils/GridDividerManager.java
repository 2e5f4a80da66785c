/*
 * Adds column spacing to staggered-grid RecyclerViews through two shared ItemDecorations built
 * once from dimension resources. A three-span grid gets a decoration that puts spacing on each
 * item's right and below it, plus a negative right padding. Any other span count gets a decoration
 * that splits edge and gap spacing across the columns. Linear layouts have both decorations and
 * the padding stripped before the adapter is set.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.R;
import com.renvozo.support.widget.RecyclerListView;

/**
 * 列表分割间距管理
 */
public class GridDividerManager {

    /**
     * Pixel size used as both the edge and the gap spacing of the two-column decoration.
     */
    private final int doubleColumnDivider;
    /**
     * Kept as a field because it also sets the negative right padding in the three-span case.
     */
    private final int threeColumnWidth;
    private final DividerDecoration doubleColumnDecoration;
    private final DividerDecoration threeColumnDecoration;

    /**
     * Built eagerly on class load, so the application returned by BaseApplication.getApplication
     * must already exist when this class is first touched.
     */
    private final static GridDividerManager instance = new GridDividerManager();

    private GridDividerManager()
    {
        final Resources resources = BaseApplication.getApplication().getResources();
        doubleColumnDivider = resources.getDimensionPixelOffset(R.dimen.double_colums_divider);
        // This one is staggered, so it places spacing per column from the span index.
        doubleColumnDecoration = new DividerDecoration(doubleColumnDivider, doubleColumnDivider, true);
        final int threeColumnHeight = resources.getDimensionPixelOffset(R.dimen.three_colums_divider_height);
        threeColumnWidth = resources.getDimensionPixelOffset(R.dimen.three_colums_divider_width);
        // This one is not staggered, so it only adds bottom and right spacing to each item.
        threeColumnDecoration = new DividerDecoration(threeColumnWidth, threeColumnHeight, false);
    }

    public static GridDividerManager getInstance()
    {
        return instance;
    }

    public void applyDividerDecoration(RecyclerView recyclerView)
    {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof StaggeredGridLayoutManager)
        {
            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Only exactly three spans use the three-column decoration. Every other span count,
            // including one, falls to the two-column branch.
            if(gridLayoutManager.getSpanCount() == 3)
            {
                if(threeColumnDecoration != null)
                {
                    // Removing before adding avoids stacking the same decoration twice, which
                    // would double every offset on repeated calls.
                    recyclerView.removeItemDecoration(threeColumnDecoration);
                }
                recyclerView.addItemDecoration(threeColumnDecoration);
                // Each item gets threeColumnWidth of right spacing, so a negative right padding of
                // the same size pushes the last column's trailing gap past the view's right edge.
                recyclerView.setPadding(0, 0, -threeColumnWidth, 0);
            }
            else
            {
                if(doubleColumnDecoration != null)
                {
                    recyclerView.removeItemDecoration(doubleColumnDecoration);
                }
                // The three-column decoration and its negative padding are cleared in case this
                // view earlier had three spans.
                recyclerView.removeItemDecoration(threeColumnDecoration);
                recyclerView.setPadding(0, 0, 0, 0);
                recyclerView.addItemDecoration(doubleColumnDecoration);
            }
        }
    }

    public void setAdapterWithDecoration(RecyclerView recyclerView, RecyclerView.Adapter adapter)
    {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof StaggeredGridLayoutManager)
        {
            applyDividerDecoration(recyclerView);
        }
        else if(layoutManager instanceof LinearLayoutManager)
        {
            // Both column decorations and padding are reset here.
            recyclerView.removeItemDecoration(doubleColumnDecoration);
            recyclerView.removeItemDecoration(threeColumnDecoration);
            recyclerView.setPadding(0, 0, 0, 0);
        }
        // The adapter is set for any layout manager. Managers that are neither staggered nor
        // linear keep whatever decorations they already had.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Computes per-item offsets. In staggered mode, edge spacing sits on the outer sides and half
     * of it on inner sides, with gap spacing above. Otherwise gap spacing goes below and edge
     * spacing on the right.
     */
    private static class DividerDecoration extends RecyclerView.ItemDecoration
    {
        private final int edgeSpacing;
        private final int gapSpacing;
        private final boolean staggered;
        private final int halfSpacing;

        DividerDecoration(int edgeSpacing, int gapSpacing, boolean staggered)
        {
            this.edgeSpacing = edgeSpacing;
            this.gapSpacing = gapSpacing;
            this.staggered = staggered;
            // Right shift halves with truncation. Example: edge 11 gives half 5.
            this.halfSpacing = edgeSpacing >> 1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int headerViewsCount = 0;
            if (parent instanceof RecyclerListView)
            {
                headerViewsCount = ((RecyclerListView) parent).getHeaderViewsCount();
            }
            // Header rows, and views with no adapter position (-1 is below any header count), get
            // no staggered or bottom offsets.
            if(parent.getChildAdapterPosition(view) >= headerViewsCount)
            {
                if(staggered)
                {
                    outRect.top = gapSpacing;

                    final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

                    if(layoutManager instanceof StaggeredGridLayoutManager && view != null)
                    {
                        final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                        int spanCount = staggeredGridLayoutManager.getSpanCount();
                        int column = layoutParams.getSpanIndex();

                        // Example with edge 10 in two columns: the left column gets left 10 and
                        // right 5, the right column gets left 5 and right 10, so the middle gap is
                        // 5+5=10. A single span matches column 0 first.
                        if(column == 0) // leftMost
                        {
                            outRect.left = edgeSpacing;
                            outRect.right = halfSpacing;
                        }
                        else if(column == spanCount - 1) // rightMost
                        {
                            outRect.left = halfSpacing;
                            outRect.right = edgeSpacing;
                        }
                        else
                        {
                            outRect.left = halfSpacing;
                            outRect.right = halfSpacing;
                        }
                    }
                }
                else
                {
                    outRect.bottom = gapSpacing; // gap
                }
            }
            // This runs outside the header check, so in non-staggered mode headers also get right
            // spacing.
            if(!staggered)
            {
                outRect.right = edgeSpacing;
            }
        }
    }

}
