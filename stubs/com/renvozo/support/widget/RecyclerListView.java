/*
 * Stand-in for the support widget library's RecyclerListView: a RecyclerView that holds header and
 * footer views (shown by BaseRecyclerAdapter around its items), reports its first and last visible
 * positions, and tells a listener when the last item comes into or leaves view.
 */
package com.renvozo.support.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class RecyclerListView extends RecyclerView {
    final ArrayList<View> headerViews = new ArrayList<>();
    final ArrayList<View> footerViews = new ArrayList<>();
    private OnLastItemVisibleChangeListener lastItemVisibleChangeListener;
    private boolean lastItemVisible;

    public RecyclerListView(Context context) {
        this(context, null);
    }

    public RecyclerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        if (!headerViews.contains(view)) {
            headerViews.add(view);
            notifyAdapter();
        }
    }

    public void addFooterView(View view) {
        addFooterView(view, true);
    }

    /**
     * @param notify whether the adapter is told at once; otherwise the footer shows on its next refresh.
     */
    public void addFooterView(View view, boolean notify) {
        if (!footerViews.contains(view)) {
            footerViews.add(view);
            if (notify) {
                notifyAdapter();
            }
        }
    }

    public void removeFooterView(View view) {
        if (footerViews.remove(view)) {
            notifyAdapter();
        }
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    /**
     * Adapter position of the first child on screen (headers count), or NO_POSITION with no child.
     */
    public int getFirstVisiblePosition() {
        int first = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getChildAdapterPosition(getChildAt(i));
            if (position != NO_POSITION && (first == NO_POSITION || position < first)) {
                first = position;
            }
        }
        return first;
    }

    public int getLastVisiblePosition() {
        int last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        return last;
    }

    public void setOnLastItemVisibleChangeListener(OnLastItemVisibleChangeListener listener) {
        this.lastItemVisibleChangeListener = listener;
    }

    public OnLastItemVisibleChangeListener getLastItemVisibleChangeListener() {
        return lastItemVisibleChangeListener;
    }

    /** Told after the layout or scroll step that moved the items, so the listener may change the adapter. */
    private final Runnable lastItemCheck = new Runnable() {
        @Override
        public void run() {
            Adapter adapter = getAdapter();
            if (lastItemVisibleChangeListener != null && adapter != null) {
                boolean visible = adapter.getItemCount() > 0 && getLastVisiblePosition() >= adapter.getItemCount() - 1;
                if (visible != lastItemVisible) {
                    lastItemVisible = visible;
                    lastItemVisibleChangeListener.onChanged(visible);
                }
            }
        }
    };

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        removeCallbacks(lastItemCheck);
        post(lastItemCheck);
    }

    private void notifyAdapter() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public interface OnLastItemVisibleChangeListener {
        void onChanged(boolean lastItemVisible);
    }
}
