package com.renvozo.meipaimv.glide.preload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.util.List;

/**
 * Scroll listener for a RecyclerView with a LinearLayoutManager: while the list scrolls, the
 * images of the next maxPreload positions in the scroll direction are loaded into Glide's cache
 * at their display size, so they show at once when they come on screen. Positions already in
 * the last preloaded window are not loaded again.
 */
public class ListPreloader<T> extends RecyclerView.OnScrollListener {

    private final Preloader.ItemProvider<T> itemProvider;
    private final Preloader.SizeProvider<T> sizeProvider;
    private final int maxPreload;
    /** The window preloaded last: [preloadedStart, preloadedEnd). */
    private int preloadedStart;
    private int preloadedEnd;

    public ListPreloader(@NonNull Context context, @NonNull Preloader.ItemProvider<T> itemProvider,
                         @NonNull Preloader.SizeProvider<T> sizeProvider, int maxPreload) {
        this.itemProvider = itemProvider;
        this.sizeProvider = sizeProvider;
        this.maxPreload = maxPreload;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || recyclerView.getAdapter() == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int delta = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL ? dx : dy;
        if (delta == 0) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        int from;
        int to;
        if (delta > 0) {
            from = layoutManager.findLastVisibleItemPosition() + 1;
            to = Math.min(count, from + maxPreload);
        } else {
            to = layoutManager.findFirstVisibleItemPosition();
            from = Math.max(0, to - maxPreload);
        }
        for (int position = Math.max(0, from); position < to; position++) {
            if (position < preloadedStart || position >= preloadedEnd) {
                preload(position);
            }
        }
        preloadedStart = from;
        preloadedEnd = to;
    }

    private void preload(int position) {
        List<T> items = itemProvider.getPreloadItems(position);
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            if (item == null) {
                continue;
            }
            int[] size = sizeProvider.getPreloadSize(item, position, i);
            if (size == null || size.length < 2) {
                continue;
            }
            RequestBuilder<?> request = itemProvider.getPreloadRequest(item);
            if (request != null) {
                request.preload(size[0], size[1]);
            }
        }
    }
}
