/*
 * Shows homepage media as a staggered grid: toMediaItem wraps each MediaBean in a FeedItemBean
 * tagged "media", and a single ThreeStaggerViewModel registered as view type 0 binds those items.
 * Clicks are delegated to a HomepageMediaAdapter passed as the first extra argument, whose
 * presenter's play helper handles them.
 */
package com.renvozo.meipaimv.community.homepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.bean.FeedItemBean;
import com.renvozo.meipaimv.community.feedline.adapter.MediaListAdapter;
import com.renvozo.meipaimv.community.feedline.viewholder.MediaViewHolder;
import com.renvozo.meipaimv.community.feedline.listener.FeedItemListener;
import com.renvozo.meipaimv.community.feedline.presenter.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.staggered.ThreeStaggerViewModel;
import com.renvozo.meipaimv.community.feedline.utils.GridDividerManager;
import com.renvozo.meipaimv.community.location.PublishDataHolder;
import com.renvozo.support.widget.RecyclerListView;

public class HomepageMixedAdapter extends MediaListAdapter {

    private ThreeStaggerViewModel mediaHolder;
    private HomepageMediaAdapter listener;

    public HomepageMixedAdapter(@NonNull BaseFragment fragment, @NonNull RecyclerListView list, Object... args) {
        super(fragment, list, args);
        // Any other first argument leaves listener null, and getItemClickListener then returns
        // null.
        if (args != null && args.length > 0 && args[0] instanceof HomepageMediaAdapter) {
            listener = (HomepageMediaAdapter) args[0];
        }
    }

    @Override
    public View.OnClickListener getItemClickListener() {
        View.OnClickListener clickListener = null;
        if (listener != null) {
            clickListener = listener.getClickListener();
        }
        return clickListener;
    }

    @Override
    public FeedItemBean toItemModel(BaseBean data) {
        MediaBean media = (MediaBean) data;
        return toMediaItem(media);
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int i) {
        // Items are cast to PublishDataHolder; only those with sub text "media" are bound by the
        // view model, which toMediaItem sets on every item it builds.
        PublishDataHolder<MediaBean> data = (PublishDataHolder<MediaBean>) getItems().get(i);
        if ("media".equals(data.getSubText())) {
            mediaHolder.bindItem((MediaViewHolder) holder, i, data);
        }

        // After binding, each media holder has its footer bar and name icon hidden and its content
        // bar shown.
        if (holder instanceof MediaViewHolder) {
            MediaViewHolder vh = (MediaViewHolder) holder;
            vh.footerBar.setVisibility(View.GONE);
            vh.nameIcon.setVisibility(View.GONE);
            vh.contentBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewModels(@NonNull BaseFragment fragment, @NonNull RecyclerListView list, @NonNull SparseArray registry, Object... args) {
        // Applies the shared grid divider decoration to the list.
        GridDividerManager.getInstance().applyDividerDecoration(list);
        // The provider calls getItemClickListener on each request instead of capturing a listener,
        // so it reads the listener field as it stands at click time.
        ClickListenerProvider provider = new ClickListenerProvider() {
            @Override
            public View.OnClickListener getClickListener() {
                return getItemClickListener();
            }
        };
        mediaHolder = new ThreeStaggerViewModel(fragment, provider);
        registry.put(0, mediaHolder);
    }

    public void setItemListener(FeedItemListener feedItemListener) {
        if (mediaHolder != null) {
            mediaHolder.setItemListener(feedItemListener);
        }
    }

    @Override
    public void setPaused(boolean paused) {
        if (mediaHolder != null) {
            // The paused flag is passed to setEnabled unchanged, true for paused.
            mediaHolder.setEnabled(paused);
        }
    }

    public FeedItemBean toMediaItem(MediaBean data) {
        FeedItemBean<MediaBean> item = null;
        // Null input gives a null item. The item name comes from the picture size field, and the
        // "media" sub text is what onBindBasicItemView checks.
        if (data != null) {
            item = new FeedItemBean<>(data);
            item.setMedia(data);
            item.setDesc(data.getCaption());
            item.setName(data.getPic_size());
            item.setCover(data.getCover_pic());
            item.setSubText("media");
        }
        return item;
    }

}
