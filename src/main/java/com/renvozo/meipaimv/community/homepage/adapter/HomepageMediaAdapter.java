/*
 * Adapts a user's homepage media list to a RecyclerView with a single view type that a
 * MediaItemBinder binds. The host HomepageListController, taken from the init arguments, supplies
 * the play controller and receives refresh, load-more and empty-state signals. updateList either
 * replaces the list on refresh or appends to it on load more, and the parallel mediaIds list lets
 * it drop media whose id was already seen. removeMediaById, updateMedia and updateUser then patch
 * items in place. Adapter positions are offset by getHeaderViewCount(), so item k of mediaList
 * sits at the header count plus k.
 */
package com.renvozo.meipaimv.community.homepage.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.FeedItemInfo;
import com.renvozo.meipaimv.community.feedline.adapter.ViewModelAdapter;
import com.renvozo.meipaimv.community.feedline.click.HomepageClickListener;
import com.renvozo.meipaimv.community.feedline.action.follow.FeedExtraHelper;
import com.renvozo.meipaimv.community.feedline.viewholder.FollowViewHolder;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.feedline.presenter.BaseFeedPresenter;
import com.renvozo.meipaimv.community.feedline.presenter.FeedPresenter;
import com.renvozo.meipaimv.community.feedline.interfaces.FeedItemRegistry;
import com.renvozo.meipaimv.community.feedline.staggered.MediaItemBinder;
import com.renvozo.meipaimv.community.feedline.utils.UserFollowHelper;
import com.renvozo.meipaimv.statistics.from.MediaOptFrom;
import com.renvozo.meipaimv.util.CollectionUtils;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomepageMediaAdapter extends ViewModelAdapter implements FeedItemInfo {

    /**
     * Binds each item row; it is created in initViewModels and registered as the only view model,
     * so onBindBasicItemView relies on it being set.
     */
    private MediaItemBinder playHelper;
    /**
     * Ids of every media accepted since the last refresh, used to skip duplicates across pages;
     * cleared on refresh, kept on load more.
     */
    private List<Long> mediaIds = new ArrayList<>();
    /**
     * Backing list in adapter order, without headers; null until the first updateList, replaced
     * whole on refresh and appended to on load more.
     */
    private List<MediaBean> mediaList = null;
    /**
     * Host callbacks; assigned from the first init argument in initViewModels, and most methods
     * below dereference it without a null check.
     */
    private HomepageListController listener;
    /**
     * Presenter that exposes mediaList to the binder by position and by range.
     */
    private FeedPresenter mediaAdapter;

    public HomepageMediaAdapter(@NonNull BaseFragment fragment, @NonNull RecyclerListView list, HomepageListController listener) {
        super(fragment, list, listener);
    }

    /**
     * Sets the pull mode and load-more footer from the page just received. An empty or null page
     * allows only pull from start, otherwise both directions. onLoadMoreEnd is called only for an
     * empty load-more page while hasMoreData is true; every other combination calls
     * onLoadMoreStart, so a refresh with zero items and hasMoreData true still calls
     * onLoadMoreStart.
     */
    private void updateLoadState(List<MediaBean> categoryMediaList, boolean isLoadMore, boolean hasMoreData) {
        int newListCount = (categoryMediaList == null ? 0 : categoryMediaList.size());
        boolean noNewData = (newListCount < 1);
        if (noNewData) {
            listener.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listener.setRefreshMode(PullToRefreshBase.Mode.BOTH);
        }
        if (hasMoreData) {
            if (isLoadMore && noNewData) {
                listener.onLoadMoreEnd();
            } else {
                listener.onLoadMoreStart();
            }
        } else {
            listener.onLoadMoreStart();
        }
    }

    @Override
    public int getPageType() {
        return -1;
    }

    /**
     * 根据mediaId删除列表中的对应项
     *
     * @param mediaId 需要删除的项对应的视频id
     * @return 删除成功返回1，否则返回0
     */
    public int removeMediaById(long mediaId) {
        boolean result = false;
        if (mediaList != null && !mediaList.isEmpty()) {
            // index tracks the adapter position of the current item, starting after the headers;
            // with 2 headers the third media is notified at position 4.
            int index = getHeaderViewCount();
            Iterator<MediaBean> iterator = mediaList.iterator();
            while (iterator.hasNext()) {
                MediaBean bean = iterator.next();
                if (bean != null && bean.getId() != null && bean.getId() == mediaId) {
                    iterator.remove();
                    result = true;
                    notifyItemRemoved(index);
                    // Refreshes the empty or playing state after the removal; once the list is
                    // empty, passing true makes it ask the host to show its empty view.
                    updateEmptyState(true);
                    // The near-empty threshold depends on the layout: a linear list signals
                    // onListEmptyChanged at one item or fewer left, a staggered grid at two or
                    // fewer, and any other layout manager never signals.
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        if (mediaList.size() <= 1)
                            listener.onListEmptyChanged();
                    } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        if (mediaList.size() <= 2)
                            listener.onListEmptyChanged();
                    }
                    // Only the first media with a matching id is removed.
                    break;
                }
                index++;
            }
        }
        return result ? 1 : 0;
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int i) {
        // Every item has view type 0, so the holder is cast to FollowViewHolder and bound by
        // position with no extra data.
        FollowViewHolder vh = (FollowViewHolder) holder;
        playHelper.bindItem(vh, i, null);
    }

    @Override
    protected void initViewModels(@NonNull BaseFragment fragment, @NonNull RecyclerListView list, @NonNull SparseArray<FeedItemRegistry> registry, Object... args) {
        // The host controller is expected as args[0]; the cast fails for any other type.
        listener = (HomepageListController) args[0];
        mediaAdapter = new BaseFeedPresenter(fragment, list, listener.getMediaDetailCallback()) {
            @Override
            @Nullable
            public MediaBean getMediaAt(int position) {
                return (MediaBean) getItemAt(position);
            }

            @Override
            public List<MediaBean> getMediaRange(int start, int count) {
                // Returns a subList view of mediaList, or null when count is 0, the list is empty
                // or start is not below the last index. A negative count runs to the end;
                // otherwise end is capped at the size, e.g. size 10, start 3, count 4 gives items
                // 3 to 6, count 20 gives 3 to 9, and start 9 gives null.
                List<MediaBean> result = null;
                if (count != 0 && CollectionUtils.isNotEmpty(mediaList) && start < mediaList.size() - 1) {
                    int end;
                    if (count < 0) {
                        end = mediaList.size();
                    } else {
                        end = Math.min(start + count, mediaList.size());
                    }
                    result = mediaList.subList(start, end);
                }
                return result;
            }

            @Override
            public HomepageClickListener getFeedDataLoader() {
                return null;
            }

            public Object getItemAt(int position) {
                // Position indexes mediaList directly; a null list or a position outside 0 to
                // size-1 yields null instead of throwing.
                Object object = null;
                if (mediaList != null && position >= 0 && position < mediaList.size()) {
                    object = mediaList.get(position);
                }
                return object;
            }

            @Override
            public FeedItemInfo getFeedlineConfig() {
                return HomepageMediaAdapter.this;
            }

            @Override
            public AutoPlayController getPlayerController() {
                // A missing play controller is reported as a NullPointerException with a message
                // rather than handed to the presenter as null.
                if (listener.getPlayController() == null) {
                    throw new NullPointerException("HomePageMVAdapter PlayController is null");
                }
                return listener.getPlayController();
            }

            @Override
            public FeedExtraHelper getExtraHelper() {
                return null;
            }

        };
        // The binder shares the presenter, so it reads media through getMediaAt and getMediaRange
        // above; follow buttons are turned off for this list.
        playHelper = new MediaItemBinder(fragment, list, mediaAdapter);
        playHelper.setFollowEnabled(false);
        // The binder is registered under view type 0, which getBasicItemType returns for every
        // item.
        registry.put(0, playHelper);
    }

    public void updateList(List<MediaBean> categoryMediaList, boolean isLoadMore, boolean hasMoreData) {
        // A refresh stops autoplay before the list is replaced; load more leaves playback running.
        if (!isLoadMore) {
            if (listener.getPlayController() != null) {
                listener.getPlayController().stopAutoPlay();
            }
        }
        final MediaBean lastMediaBean;
        final long lastMediaId;
        // The last element of the incoming page, before any duplicate filtering, sets the paging
        // cursor; an empty or null page, a null last element or a null id gives 0.
        if (categoryMediaList != null && categoryMediaList.size() > 0 && (lastMediaBean = categoryMediaList.get(categoryMediaList.size() - 1)) != null && lastMediaBean.getId() != null) {
            lastMediaId = lastMediaBean.getId();
        } else {
            lastMediaId = 0;
        }
        listener.setLastMediaId(lastMediaId);
        // Refresh forgets all seen ids so a media may come back; load more keeps them so media
        // already listed are skipped.
        if (mediaIds != null) {
            if (!isLoadMore) {
                mediaIds.clear();
            }
        } else {
            mediaIds = new ArrayList<>();
        }
        // For load more with new data the insert position is headers plus current size, e.g. 1
        // header and 5 items inserts at 6; a refresh builds a fresh list instead.
        int insertPosition = getHeaderViewCount();
        List<MediaBean> mergeList = null;
        if (!isLoadMore) {
            mergeList = new ArrayList<>();
        } else if (categoryMediaList != null && !categoryMediaList.isEmpty()) {
            if (mediaList == null) {
                mediaList = new ArrayList<>();
            }
            insertPosition += mediaList.size();
        }
        int increasedItemCount = 0;
        if (categoryMediaList != null && !categoryMediaList.isEmpty()) {
            for (MediaBean mediaBean : categoryMediaList) {
                // Null beans and null ids are skipped, and an id seen earlier in this page or in
                // earlier pages is added only once.
                if (mediaBean != null && mediaBean.getId() != null) {
                    long normalId = mediaBean.getId();
                    if (!mediaIds.contains(normalId)) {
                        if (!isLoadMore) {
                            mergeList.add(mediaBean);
                        } else {
                            mediaList.add(mediaBean);
                            increasedItemCount++;
                        }
                        mediaIds.add(normalId);
                    }
                }

            }
        }
        // A refresh swaps in the merged list, so a null or empty page leaves an empty list; load
        // more notifies only the inserted range, e.g. 3 new items with 1 duplicate inserts 2 at
        // the computed position.
        if (!isLoadMore) {
            mediaList = mergeList;
            notifyDataSetChanged();
        } else if (increasedItemCount > 0) {
            notifyItemRangeInserted(insertPosition, increasedItemCount);
        }
        // Load state is set before the empty state, which may start playback on the new items.
        updateLoadState(categoryMediaList, isLoadMore, hasMoreData);
        updateEmptyState(hasMoreData);
    }

    public void updateEmptyState(boolean hasMoreData) {
        // With no items autoplay stops, and the host's empty view is shown only when the flag is
        // true.
        if (mediaList == null || mediaList.isEmpty()) {
            if (listener.getPlayController() != null) {
                listener.getPlayController().stopAutoPlay();
            }
            if (hasMoreData) {
                listener.onShowEmpty();
            }
        } else {
            listener.onRefreshDone();
            // With items present, playback starts only while the host is not showing the list
            // style. Otherwise autoplay is stopped.
            if (!listener.isListStyleShown()) {
                if (listener.getPlayController() != null) {
                    listener.getPlayController().playNow();
                }
            } else {
                if (listener.getPlayController() != null) {
                    listener.getPlayController().stopAutoPlay();
                }
            }
        }
    }

    public boolean updateMedia(MediaBean media) {
        // Media with a null or non-positive id never match.
        if (media == null || mediaList == null || mediaList.isEmpty()) return false;
        long mediaId = media.getId() == null ? 0 : media.getId();
        if (mediaId <= 0) return false;
        int index = getHeaderViewCount();
        // Only the first match is updated: its lock, like and comment fields are copied into the
        // listed bean and it is rebound at its header-offset position, while its other fields keep
        // their old values.
        for (MediaBean extra : mediaList) {
            if (extra != null && extra.getId()!=null && extra.getId() == mediaId) {
                //更新"是否加锁"状态
                extra.setLocked(media.getLocked());
                //更新"是否点赞"状态
                extra.setLiked(media.getLiked());
                //更新"点赞数量"
                extra.setLike_count(media.getLike_count());
                //更新"评论数量"
                extra.setComment_count(media.getComment_count());
                notifyItemChanged(index);
                return true;
            }
            index++;
        }

        return false;
    }

    public boolean updateUser(UserBean user) {
        boolean updated = false;
        if (mediaList != null && !mediaList.isEmpty() && user != null && user.getId() != null) {
            long uid = user.getId();
            // Every media by that user gets the new user info copied into its UserBean, and the
            // whole list is then rebound once rather than per item.
            for (MediaBean bean : mediaList) {
                UserBean userBean = bean.getUser();
                if (userBean != null && userBean.getId() != null && userBean.getId() == (uid)) {
                    updated = true;
                    UserFollowHelper.copyUserInfo(userBean, user);
                }
            }
            if (updated) notifyDataSetChanged();
        }
        return updated;
    }

    @Override
    protected int getBasicItemType(int i) {
        return 0;
    }

    @Override
    public MediaOptFrom getOptFrom() {
        return MediaOptFrom.HOME_PAGE;
    }

    @Override
    public int getBasicItemCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public int getPosition() {
        // Returns 4 when the logged-in user owns this list and 3 otherwise; getCategory applies
        // the same test.
        boolean isSelf = UserFollowHelper.getCurrentUserId() == listener.getUserIdForList();
        return isSelf ? 4 : 3;
    }

    @Override
    public long getFeedId() {
        return -1;
    }

    public View.OnClickListener getClickListener() {
        // Exposes the presenter's play helper, which HomepageMixedAdapter hands to its grid items
        // as their click listener.
        return mediaAdapter.getPlayHelper();
    }

    public List<MediaBean> getMediaList() {
        // Returns the live list, not a copy; changes made through it skip the adapter
        // notifications and the mediaIds bookkeeping.
        return mediaList;
    }

    @Override
    public int getCategory() {
        boolean isSelf = UserFollowHelper.getCurrentUserId() == listener.getUserIdForList();
        return isSelf ? 4 : 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Binds only on a full bind; calls with payloads are ignored, so partial updates leave the
        // row as it is.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
