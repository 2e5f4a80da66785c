/*
 * Groups three staggered-grid view models behind one RecyclerView item registry. The constructor
 * builds them and registers them in the caller's SparseArray under view types 0, 1 and 4. Holder
 * creation then dispatches by view type, but binding picks a model from the item's data instead.
 * Filter and enabled state go to all three models in one call, so a change reaches every one of
 * them together.
 */
package com.renvozo.meipaimv.community.feedline.staggered;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.interfaces.FeedItemRegistry;
import com.renvozo.meipaimv.community.feedline.interfaces.ViewModelCallback;
import com.renvozo.meipaimv.community.feedline.presenter.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.viewholder.MediaGridViewHolder;
import com.renvozo.meipaimv.community.feedline.listener.FeedItemListener;
import com.renvozo.meipaimv.community.location.PublishDataHolder;

/**
 * 媒体数据绑定
 */
public final class MediaBinderGroup implements FeedItemRegistry<RecyclerView.ViewHolder>, ViewModelCallback<RecyclerView.ViewHolder> {

    /**
     * 默认媒体数据绑定器
     */
    private MediaTypeStaggeredViewModel defaultBinder;
    /**
     * Registered under view type 1. It also binds items whose sub text is not "media" and that
     * carry no user.
     */
    private BlankStaggeredViewModel repostBinder;
    /**
     * Registered under view type 4. It binds items whose sub text is not "media" and that carry a
     * user.
     */
    private AvatarStaggeredViewModel mvBinder;

    public MediaBinderGroup(@NonNull BaseFragment fragment,
                            @NonNull SparseArray<FeedItemRegistry> registry,
                            ClickListenerProvider listenerProvider) {
        // All three models get the same fragment and click listener provider, so their clicks all
        // go through one provider.
        defaultBinder = new MediaTypeStaggeredViewModel(fragment, listenerProvider);
        repostBinder = new BlankStaggeredViewModel(fragment, listenerProvider);
        mvBinder = new AvatarStaggeredViewModel(fragment, listenerProvider);
        // These keys must match the view types handled in createViewHolder. A key that appears
        // only here would fall through to the default model there.
        registry.put(0, defaultBinder);
        registry.put(1, repostBinder);
        registry.put(4, mvBinder);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return repostBinder.inflateItemView(parent, viewType);
            }
            case 4: {
                return mvBinder.inflateItemView(parent, viewType);
            }
            // Any type other than 1 or 4, including 0, is inflated by the default model.
            default: {
                return defaultBinder.inflateItemView(parent, viewType);
            }
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object itemData) {
        // A null item is skipped, so the holder keeps whatever it showed last. Non-null data must
        // be a PublishDataHolder and the holder a MediaGridViewHolder, or the casts throw
        // ClassCastException.
        if (null != itemData) {
            PublishDataHolder data = (PublishDataHolder) itemData;
            // The model is chosen from the data, not from the view type the holder was created
            // with. A sub text of "media" wins over having a user. A null sub text counts as not
            // "media", because equals is called on the literal.
            if ("media".equals(data.getSubText())) {
                defaultBinder.bindItem((MediaGridViewHolder) holder, position, data);
            } else {
                if (data.getUser() != null) {
                    mvBinder.bindItem((MediaGridViewHolder) holder, position, data);
                } else {
                    repostBinder.bindItem((MediaGridViewHolder) holder, position, data);
                }
            }
        }
    }

    /**
     * 设置feed流过滤器
     *
     * @param filter
     */
    public void setFeedFilter(FeedItemListener filter) {
        if (null != defaultBinder) {
            defaultBinder.setItemListener(filter);
        }
        if (null != repostBinder) {
            repostBinder.setItemListener(filter);
        }
        if (null != mvBinder) {
            mvBinder.setItemListener(filter);
        }
    }

    @Override
    public void setEnabled(boolean active) {
        if (null != defaultBinder) {
            defaultBinder.setEnabled(active);
        }
        if (null != repostBinder) {
            repostBinder.setEnabled(active);
        }
        if (null != mvBinder) {
            mvBinder.setEnabled(active);
        }
    }
}
