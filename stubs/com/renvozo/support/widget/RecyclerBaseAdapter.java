/*
 * Stand-in for the support widget library's adapter with header and footer views: it shows the
 * list view's headers, then the subclass's "basic" items, then the footers. Headers and footers
 * span the whole row in grid layouts. The library's other adapter names (RecyclerListAdapter,
 * BaseRecyclerAdapter and its subclasses) are this one, so the app's casts to either name hold.
 */
package com.renvozo.support.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE / 2;
    private static final int TYPE_FOOTER = TYPE_HEADER + 10000;
    private final RecyclerListView listView;

    public RecyclerBaseAdapter(RecyclerListView listView) {
        this.listView = listView;
    }

    public abstract int getBasicItemCount();

    protected abstract VH onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindBasicItemView(VH holder, int basicPosition);

    protected int getBasicItemType(int basicPosition) {
        return 0;
    }

    public int getHeaderViewCount() {
        return listView.getHeaderViewsCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + getBasicItemCount() + listView.getFooterViewsCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderViewCount();
        if (position < headers) {
            return TYPE_HEADER + position;
        } else if (position - headers < getBasicItemCount()) {
            return getBasicItemType(position - headers);
        }
        return TYPE_FOOTER + position - headers - getBasicItemCount();
    }

    private boolean isHeaderOrFooter(int viewType) {
        return viewType >= TYPE_HEADER && viewType < TYPE_FOOTER + 10000;
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderOrFooter(viewType)) {
            View view = viewType < TYPE_FOOTER ? listView.headerViews.get(viewType - TYPE_HEADER)
                    : listView.footerViews.get(viewType - TYPE_FOOTER);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return (VH) new RecyclerView.ViewHolder(view) {
            };
        }
        return onCreateBasicItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int basicPosition = position - getHeaderViewCount();
        if (basicPosition >= 0 && basicPosition < getBasicItemCount()) {
            onBindBasicItemView(holder, basicPosition);
        }
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams && isHeaderOrFooter(holder.getItemViewType())) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeaderOrFooter(getItemViewType(position)) ? manager.getSpanCount() : 1;
                }
            });
        }
    }
}
