/*
 * Base adapter that creates view holders through a per-view-type table of FeedItemRegistry
 * entries, which subclasses fill in initViewModels. The constructor calls onAttachFragment and
 * then initViewModels, both before the subclass constructor body runs. onCreateBasicItemViewHolder
 * looks up the registry for the requested type and asks it for the holder.
 */
package com.renvozo.meipaimv.community.feedline.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.interfaces.FeedItemRegistry;
import com.renvozo.support.widget.BaseRecyclerAdapter;
import com.renvozo.support.widget.RecyclerListView;

public abstract class ViewModelAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    private final SparseArray<FeedItemRegistry> viewModels = new SparseArray<>(2);
    protected final RecyclerListView recyclerView;

    public ViewModelAdapter(@NonNull BaseFragment fragment, @NonNull RecyclerListView recyclerView, Object... args) {
        super(recyclerView);
        this.recyclerView = recyclerView;
        onAttachFragment(fragment);
        viewModels.clear();
        // This runs before any subclass field initializers, so an override may use only its
        // parameters and must not rely on fields that a subclass initializes at declaration.
        initViewModels(fragment, recyclerView, viewModels, args);
    }

    protected void onAttachFragment(@NonNull BaseFragment fragment) {
    }

    protected abstract void initViewModels(@NonNull BaseFragment fragment, @NonNull RecyclerListView recyclerView, @NonNull SparseArray<FeedItemRegistry> viewModels, Object... args);

    @Override
    protected final RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {

        final FeedItemRegistry viewModel = getViewModel(viewType);
        if (viewModel == null) {
            throw new NullPointerException("ViewModel[viewType:" + viewType + "] is NOT found !");
        }
        final RecyclerView.ViewHolder holder = viewModel.createViewHolder(parent, viewType);
        if (holder != null && holder.itemView != null) {
            // Tagging the item view with its holder lets code that has only the view get the
            // holder back through getTag.
            holder.itemView.setTag(holder);
        }
        return holder;
    }

    protected final FeedItemRegistry getViewModel(int viewType) {
        return viewModels.get(viewType, null);
    }
}
