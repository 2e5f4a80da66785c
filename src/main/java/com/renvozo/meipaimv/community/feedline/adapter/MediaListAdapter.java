/*
 * Holds the feed's list of FeedItemBean rows and binds them in a RecyclerListView that may have
 * header views. Subclasses turn each loaded bean into a row through toItemModel. setData converts
 * a page, drops repeated media ids, replaces or extends the list, sends the matching change
 * notifications, and then calls the onDataLoaded and onDataChanged hooks. getBasicItemType maps
 * each row's subtext or user to a view type, and binding goes to a per-type registry, to the
 * MediaBinderGroup built in initViewModels, or to the base adapter's view model. updateMedia and
 * removeMedia find rows by media id and patch or delete them in place.
 */
package com.renvozo.meipaimv.community.feedline.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.bean.FeedItemBean;
import com.renvozo.meipaimv.community.feedline.filter.FeedFilter;
import com.renvozo.meipaimv.community.feedline.presenter.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.staggered.MediaBinderGroup;
import com.renvozo.meipaimv.community.feedline.utils.GridDividerManager;
import com.renvozo.meipaimv.community.feedline.interfaces.FeedItemRegistry;
import com.renvozo.meipaimv.community.feedline.interfaces.ViewModelCallback;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class MediaListAdapter<T extends BaseBean> extends ViewModelAdapter {
    private final List<FeedItemBean> items = new ArrayList<>();
    /**
     * Media ids already listed since the last refresh. setData uses add() as its duplicate test,
     * and removeMedia drops an id so that the same media can appear again.
     */
    protected final HashSet<Long> likedMediaIds = new HashSet<>();
    private boolean mediaOnly = false;
    @Nullable
    private MediaBinderGroup recyclerHandler;
    private final SparseArray<FeedItemRegistry> viewModelMap = new SparseArray<>();

    public MediaListAdapter(@NonNull BaseFragment fragment, @NonNull RecyclerListView recyclerView, Object... args) {
        super(fragment, recyclerView, args);

    }

    private boolean isAttachedToList() {
        return recyclerView != null && recyclerView.getAdapter() == this;
    }

    protected final T getItem(int position){
        // Returns null for a position past the end, for example position 5 when there are five
        // rows.
        return items == null || position >= items.size() ? null : (T) items.get(position).getData();
    }

    public final List<FeedItemBean> getItems(){
        return items;
    }

    public abstract FeedItemBean toItemModel(T data);

    public abstract View.OnClickListener getItemClickListener();

    @Override
    protected void initViewModels(@NonNull BaseFragment fragment, @NonNull RecyclerListView recyclerView, @NonNull SparseArray<FeedItemRegistry> viewModels, Object... args) {
        GridDividerManager.getInstance().applyDividerDecoration(recyclerView);
        // The provider calls getItemClickListener each time it is asked instead of capturing a
        // listener now, because this runs during construction, before the subclass has initialized
        // its fields.
        final ClickListenerProvider feedItemHandler = new ClickListenerProvider() {
            @Override
            public View.OnClickListener getClickListener() {
                return getItemClickListener();
            }
        };
        recyclerHandler = new MediaBinderGroup(fragment, viewModels, feedItemHandler);
    }

    public void onDataLoaded(List<T> dataList) {
    }

    public void onDataChanged(boolean append, int count) {

    }

    @Override
    protected int getBasicItemType(int position) {
        // Checked in this order: subtext "media" gives 0, then any row with a user gives 4, then
        // subtext "local_hot_interest" gives 5, and all other rows give 1. A position past the
        // list gets 0.
        int type;
        if (position < items.size()) {
            final FeedItemBean itemModel = items.get(position);
            if ("media".equals(itemModel.getSubText())) {
                type = 0;
            } else if (itemModel.getUser() != null) {//用户推荐
                type = 4;
            } else if ("local_hot_interest".equals(itemModel.getSubText())) {
                type = 5;
            } else {
                type = 1;
            }
        } else {
            type = 0;
        }
        return type;
    }

    public boolean isMediaOnly() {
        return mediaOnly;
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // A registry in viewModelMap for the row's type takes precedence. Otherwise
        // recyclerHandler binds the row, and only if recyclerHandler is null is the base adapter's
        // view model for that type used.
        if (viewModelMap.size() > 0) {
            final int viewType = getBasicItemType(position);
            final FeedItemRegistry viewModel = viewModelMap.get(viewType, null);
            if (viewModel != null) {
                if (viewModel instanceof ViewModelCallback) {
                    ((ViewModelCallback) viewModel).bindViewHolder(holder, position, items.get(position));
                }
                return;
            }
        }
        if (recyclerHandler != null) {
            recyclerHandler.bindViewHolder(holder, position, items.get(position));
        } else if (ViewModelCallback.class.isInstance(super.getViewModel(getBasicItemType(position)))) {
            ((ViewModelCallback) getViewModel(getBasicItemType(position))).bindViewHolder(holder, position, items.get(position));
        }
    }

    @Override
    public final int getBasicItemCount() {
        return items != null ? items.size() : 0;
    }

    @CallSuper
    public void setData(List<T> data, boolean append) {
        // A refresh starts the duplicate set over unless the adapter is in media-only mode. An
        // append keeps the set, so ids already in the list are filtered out of the next page.
        if (!append && !isMediaOnly()) {
            likedMediaIds.clear();
        }
        // 数据解析
        final int dataCount = data != null ? data.size() : 0;
        if (dataCount > 0) {

            List<FeedItemBean> result = new ArrayList<>(dataCount);
            int validCount = 0;

            // 数据包转换
            for (T item : data) {
                FeedItemBean itemModel = toItemModel(item);
                if (itemModel != null) {
                    String subText = itemModel.getSubText();
                    if ("media".equals(subText)) {
                        if (!isMediaOnly()) {
                            // 去重复
                            final MediaBean mediaBean = itemModel.getMedia();
                            // add() returns false for an id seen before, so a repeated media row
                            // is dropped; a row with a null media or id is dropped too. Example:
                            // ids 7, 9, 7 keep 7 and 9 only.
                            if (mediaBean != null && mediaBean.getId() != null && likedMediaIds.add(mediaBean.getId())) {
                                validCount += 1;
                                result.add(itemModel);
                            }
                        } else {
                            validCount += 1;
                            result.add(itemModel);
                        }
                    } else if ("live".equals(subText)) {
                        validCount += 1;
                        result.add(itemModel);
                    } else {
                        validCount += 1;
                        result.add(itemModel);
                    }

                }
            }

            // 刷新数据
            if (!append) {
                // When the size is unchanged, the contents are swapped and all rows redrawn.
                // Otherwise the list is cleared and redrawn, then the new rows are reported as
                // inserted after the headers; for example, 3 old rows and 5 new ones give a clear
                // followed by an insert of 5 at the header count.
                if (items.size() == result.size()) {
                    items.clear();
                    items.addAll(result);
                    notifyDataSetChanged();
                } else {
                    items.clear();
                    notifyDataSetChanged();
                    if (!result.isEmpty()) {
                        items.addAll(result);
                        notifyItemRangeInserted(getHeaderViewCount(), result.size());
                    }
                }

            } else {
                if (validCount > 0) {
                    // The inserted range begins after the existing rows and the headers: with 10
                    // rows and 1 header, the new rows start at adapter position 11.
                    final int start = items.size() + recyclerView.getHeaderViewsCount();
                    items.addAll(result);
                    notifyItemRangeInserted(start, validCount);
                }
            }
        } else if (!append) {
            // Empty data on a refresh removes all old rows. Empty data on an append changes
            // nothing but still reaches the hooks below.
            int oldCount = items.size();
            if (oldCount > 0) {
                items.clear();
                notifyItemRangeRemoved(recyclerView.getHeaderViewsCount(), oldCount);
            }
        }
        // 通知数据变化
        if (isAttachedToList()) {
            onDataLoaded(data);
            onDataChanged(append, dataCount);
        }
    }

    public final void updateMedia(MediaBean data) {
        if (data != null) {
            final Long dataID = data.getId();
            if (dataID != null) {
                // position tracks the adapter position of row i, starting from the header count.
                // Every matching row is updated, not just the first.
                int position = getHeaderViewCount();
                final int count = getBasicItemCount();
                for (int i = 0; i < count; i++) {
                    final Object itemData = getItem(i);
                    // Only rows whose data is itself a MediaBean can match.
                    final MediaBean media = itemData instanceof MediaBean ? (MediaBean) itemData : null;
                    if (media != null) {
                        final Long itemID = media.getId();
                        if (itemID != null && itemID.longValue() == dataID.longValue()) {
                            media.setLike_count(data.getLike_count());
                            media.setLiked(data.getLiked());
                            media.setComment_count(data.getComment_count());
                            media.setLocked(data.getLocked());
                            if (isAttachedToList()) {
                                notifyItemChanged(position);
                            }
                        }
                    }
                    position += 1;
                }
            }
        }
    }

    public void setFilter(FeedFilter feedFilter) {
        if (recyclerHandler != null) {
            recyclerHandler.setFeedFilter(feedFilter);
        }
    }

    public void setPaused(boolean paused) {
        if (recyclerHandler != null) {
            // The flag is passed on as given to the handler and to every registry that implements
            // ViewModelCallback.
            recyclerHandler.setEnabled(paused);
        }

        if (viewModelMap.size() > 0) {
            int count = viewModelMap.size();
            for (int i = 0; i < count; i++) {
                final FeedItemRegistry viewModel = viewModelMap.valueAt(i);
                if (viewModel instanceof ViewModelCallback) {
                    ((ViewModelCallback) viewModel).setEnabled(paused);
                }
            }
        }
    }

    public final void removeMedia(long id, Boolean... oneRemove) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final Iterator<FeedItemBean> iterator = items.iterator();
        // 默认删除一个
        boolean removeOnce = true;
        // If the first argument is absent or null, only the first match is removed; false removes
        // every match.
        if(oneRemove != null && oneRemove.length > 0) {
            final Boolean once = oneRemove[0];
            removeOnce = once == null || once ;
        }
        int position = recyclerView.getHeaderViewsCount();

        while (iterator.hasNext()) {
            final FeedItemBean item = iterator.next();
            if (item != null) {
                final MediaBean itemMedia = item.getMedia();
                if (itemMedia != null) {
                    if (itemMedia.getId() != null && itemMedia.getId() == id) {
                        if (!likedMediaIds.isEmpty()) {
                            likedMediaIds.remove(id);
                        }
                        iterator.remove();
                        notifyItemRemoved(position);
                        // Cancels the increment below. After a removal the next row moves into
                        // this adapter position, so the position must stay the same; two adjacent
                        // matches therefore both report removal at the same position.
                        position -= 1;
                        if (removeOnce) {
                            break;
                        }
                    }
                }
            }
            position += 1;
        }
    }
}
