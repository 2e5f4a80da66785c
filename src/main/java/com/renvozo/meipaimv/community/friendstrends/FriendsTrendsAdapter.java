/*
 * Drives the friend-trends feed list. It keeps the FeedMVBean rows in a shared
 * FriendsTrendsDataStore, binds every row through one MediaItemBinder, and exposes update methods
 * that find rows by media or user id and refresh them. initViewModels does all the wiring in
 * order: the dependency and store first, then the fixed feed config and an anonymous presenter
 * that reads media straight from the store, then the auto-play controller, then the binder built
 * on the presenter. Store indexes are used directly as data positions, while every RecyclerView
 * notification adds getHeaderViewCount() to them. Targeted updates post payloads, and
 * onBindViewHolder turns those payloads into partial rebinds.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.FeedItemInfo;
import com.renvozo.meipaimv.community.feedline.adapter.ViewModelAdapter;
import com.renvozo.meipaimv.community.feedline.action.follow.FeedExtraHelper;
import com.renvozo.meipaimv.community.feedline.interfaces.FeedItemRegistry;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.presenter.BaseFeedPresenter;
import com.renvozo.meipaimv.community.feedline.presenter.FeedPresenter;
import com.renvozo.meipaimv.community.feedline.payload.CommentCountPayload;
import com.renvozo.meipaimv.community.feedline.payload.FollowPayload;
import com.renvozo.meipaimv.community.feedline.payload.LockedPayload;
import com.renvozo.meipaimv.community.feedline.payload.MediaLikePayload;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.viewholder.FollowViewHolder;
import com.renvozo.meipaimv.community.feedline.media.view.MediaView;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.feedline.staggered.MediaItemBinder;
import com.renvozo.meipaimv.community.feedline.utils.FeedMVHelper;
import com.renvozo.meipaimv.community.feedline.utils.UserFollowHelper;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.player.PlayerController;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.player.PlayerStateListener;
import com.renvozo.meipaimv.statistics.from.MediaOptFrom;
import com.renvozo.meipaimv.util.CollectionUtils;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FriendsTrendsAdapter extends ViewModelAdapter {

    /**
     * Single row binder, registered as view model 0; it also serves the payload rebinds in
     * onBindViewHolder.
     */
    private MediaItemBinder itemBinder;
    private FriendsTrendsDataStore dataStore;
    /**
     * Anonymous BaseFeedPresenter whose media lookups read dataStore, so it sees every list change
     * without being told.
     */
    private FeedPresenter presenter;
    private AutoPlayController playerController;
    private FriendsTrendsDependency dependency;
    private FeedItemInfo feedConfig;

    /**
     * None of the fields are set here. initViewModels reads the dependency back from args[0], so
     * it relies on this dependency arriving as the first extra argument.
     */
    FriendsTrendsAdapter(BaseFragment fragment, RecyclerListView recyclerView, FriendsTrendsDependency dependency) {
        super(fragment, recyclerView, dependency);
    }

    /**
     * Auto-play is gated only by the global setting, and no host is ever reported as blocked.
     */
    private void initPlayer(BaseFragment fragment, RecyclerListView recyclerView) {
        playerController = new AutoPlayController(fragment, recyclerView);
        playerController.setPlayerPolicy(new PlayerStateListener() {
            @Override
            public boolean canAutoPlay() {
                return SettingConfig.isAutoPlayEnabled();
            }

            @Override
            public boolean isPlayBlocked(PlayerHost playerHost) {

                return false;
            }
        });
        // Auto-play reacts to scrolling only after this listener is attached.
        playerController.attachScrollListener();
    }

    /**
     * initFeedConfig runs first so that getFeedlineConfig never returns null. The dependency must
     * already be set, because getMediaDetailSection is read while the presenter is being
     * constructed.
     */
    private void initPresenter(BaseFragment fragment, RecyclerListView recyclerView) {
        initFeedConfig();
        presenter = new BaseFeedPresenter(fragment, recyclerView, dependency.getMediaDetailSection()) {
            @Nullable
            @Override
            public MediaBean getMediaAt(int position) {
                MediaBean media = null;
                FeedMVBean feedMediaBean = (FeedMVBean) getItem(position);
                if (feedMediaBean != null) {
                    media = feedMediaBean.getMediaBean();
                }
                return media;
            }

            @Override
            public List<MediaBean> getMediaRange(int location, int length) {
                List<MediaBean> mediaBeans = null;
                if (length != 0 && CollectionUtils.isNotEmpty(dataStore.getFeeds()) && location
                        < dataStore.getFeeds().size() - 1) {
                    int size = dataStore.getFeeds().size();
                    if (length >= 0) {
                        size = Math.min(size, location + length);
                    }
                    List<FeedMVBean> feeds = dataStore.getFeeds().subList(location, size);
                    mediaBeans = new ArrayList<>();
                    size = feeds.size();
                    for (int i = 0; i < size; i++) {
                        FeedMVBean feedMediaBean = feeds.get(i);
                        if (feedMediaBean != null) {
                            MediaBean mediaBean = feedMediaBean.getMediaBean();
                            if (mediaBean != null) {
                                //noinspection ConstantConditions
                                mediaBeans.add(mediaBean);
                            }
                        }
                    }
                }
                return mediaBeans;
            }

            // Uses the raw store index, with no header offset, and returns null past the end or
            // when there is no list.
            public Object getItem(int position) {
                return (dataStore.getFeeds() != null && position < dataStore.getFeeds().size())
                        ? dataStore.getFeeds().get(position) : null;
            }

            @NonNull
            @Override
            public MediaDoubleClickObserver getLikeManager() {
                return dependency.getLikeFeature();
            }

            @Nullable
            @Override
            public PlayerController getMediaPlayer() {
                return null;
            }

            @NonNull
            @Override
            public FeedItemInfo getFeedlineConfig() {
                return feedConfig;
            }

            @Override
            public AutoPlayController getPlayerController() {
                return playerController;
            }

            @Nullable
            @Override
            public FeedExtraHelper getExtraHelper() {
                return null;
            }
        };
    }

    /**
     * Every value here is a constant, so every row in this list reports the same source, position
     * and category.
     */
    private void initFeedConfig() {
        feedConfig = new FeedItemInfo() {
            @Override
            public int getPageType() {
                return -1;
            }

            @Override
            public MediaOptFrom getOptFrom() {
                return MediaOptFrom.FRIENDS_TRENDS;
            }

            @Override
            public int getPosition() {
                return 2;
            }

            @Override
            public long getFeedId() {
                return -1;
            }

            @Override
            public int getCategory() {
                return 2;
            }
        };
    }

    public List<FeedMVBean> getFeeds() {
        return dataStore.getFeeds();
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder, final int position) {
        // The position is treated as a store index, so the base adapter must pass header-free
        // positions here.
        FeedMVBean feedMediaBean = dataStore.getFeeds().get(position);
        if (feedMediaBean != null) {
            getBasicItemType(position);
            FollowViewHolder itemHolder = (FollowViewHolder) holder;
            MediaBean mediaBean = feedMediaBean.getMediaBean();
            itemBinder.bindItem(itemHolder, position, mediaBean);
            // The avatar carries the media bean, while the comment and title containers below
            // carry the whole feed under the same key, so a handler reading this key gets a
            // different type depending on which view it reads.
            itemHolder.avatarView.setTag(
TagKeys.loginBindKey, mediaBean);
            itemHolder.itemView.setTag(TagKeys.trendItemKey, feedMediaBean);

            // The plain tag (no key) holds the holder itself, separate from the keyed tags.
            holder.itemView.setTag(itemHolder);

            // Following is turned off for this list, so the button is hidden and its listener
            // cleared on every bind; otherwise a recycled holder could keep a live listener.
            itemHolder.followButton.setVisibility(View.GONE);
            itemHolder.followButton.setOnClickListener(null);

            ((View) itemHolder.commentCountView.getParent()).setTag(TagKeys.loginBindKey,
                    feedMediaBean);

            ((View) itemHolder.titleView.getParent()).setTag(TagKeys.loginBindKey, feedMediaBean);

            final MediaView mediaView = itemHolder.getMediaView();
            if (mediaView != null) {
                mediaView.setLoopPlay(true);
            }
        }
    }

    /**
     * Order matters: dataStore must be set before the presenter's lookups run, and the binder
     * needs the presenter. The player is created after the presenter, but the presenter reads
     * playerController lazily, so it still finds it.
     */
    @Override
    protected void initViewModels(@NonNull BaseFragment fragment, @NonNull RecyclerListView recyclerView,
                                  @NonNull SparseArray<FeedItemRegistry> viewModels, Object... args) {
        dependency = (FriendsTrendsDependency) args[0];
        dataStore = dependency.getDataStore();
        initPresenter(fragment, recyclerView);
        initPlayer(fragment, recyclerView);
        itemBinder = new MediaItemBinder(fragment, recyclerView, presenter);
        // Key 0 matches getBasicItemType, which returns 0 for every row, so this binder handles
        // all feed rows.
        viewModels.put(0, itemBinder);
        itemBinder.setFollowEnabled(false);
    }

    @Override
    protected int getBasicItemType(int position) {
        return 0;
    }

    /**
     * Goes through the presenter, which returns this adapter's own playerController.
     */
    public AutoPlayController getPlayerController() {
        return presenter.getPlayerController();
    }

    /**
     * Every feed whose media id equals dataBean's is updated, including duplicates. The stored
     * feed gets the new liked flag and count, and the row is rebound with a MediaLikePayload.
     * Example: with 2 headers and a match at index 3, row 5 is notified.
     */
    public void updateLike(MediaBean dataBean) {
        if (dataBean != null) {
            Long dataId = dataBean.getId();
            if (dataId != null && dataStore.getFeeds() != null && !dataStore.getFeeds().isEmpty()) {
                int position = getHeaderViewCount();
                int size = dataStore.getFeeds().size();
                for (int i = 0; i < size; i++, position++) {
                    FeedMVBean mvBean = dataStore.getFeeds().get(i);
                    final MediaBean mediaBean = FeedMVHelper.getMedia(mvBean);
                    final Long mediaId = (mediaBean != null) ? mediaBean.getId() : null;
                    if (mediaId != null && mediaId.longValue() == dataId.longValue()) {
                        FeedMVHelper.setLiked(mvBean, dataBean.getLiked());
                        FeedMVHelper.setLikeCount(mvBean, dataBean.getLike_count());
                        notifyItemChanged(position, new MediaLikePayload(dataBean));
                    }
                }
            }
        }
    }

    /**
     * Drops null feeds and feeds without media. A refresh (append false) clears the seen-id set
     * and replaces the list. An append onto a non-empty list keeps only feeds whose id was not
     * seen before.
     */
    public void updateFeeds(List<FeedMVBean> dataList, boolean append) {
        List<FeedMVBean> newFeeds = new ArrayList<>();
        if (dataList != null && !dataList.isEmpty()) {
            for (FeedMVBean newFeed : dataList) {
                if (newFeed != null && newFeed.getMediaBean() == null || newFeed == null) {
                    continue;
                }
                newFeeds.add(newFeed);
            }
        }
        if (!append) {
            dataStore.clearSeen();
        }
        // Example: 10 stored rows, 1 header, and 3 incoming feeds of which 1 id is already seen.
        // Two feeds are appended, and notifyItemRangeInserted(11, 2) runs. The start offset is
        // taken before addAll, so it points just past the old last row.
        if (append && dataStore.getFeeds() != null && !dataStore.getFeeds().isEmpty()) {
            if (!newFeeds.isEmpty()) {
                List<FeedMVBean> tempList = new ArrayList<>();
                int size = newFeeds.size();
                for (int i = 0; i < size; i++) {
                    FeedMVBean mvBean = newFeeds.get(i);
                    MediaBean dataBean = mvBean.getMediaBean();
                    // addSeen returns true only for a new id, so it both filters duplicates and
                    // records the new ids in one step. Feeds without an id are never appended.
                    if (dataBean != null && dataBean.getId() != null && dataStore.addSeen(dataBean.getId
                            ())) {
                        tempList.add(mvBean);
                    }
                }
                if (!tempList.isEmpty()) {
                    int start = getHeaderViewCount() + getBasicItemCount();
                    dataStore.getFeeds().addAll(tempList);
                    notifyItemRangeInserted(start, tempList.size());
                }
            }
        } else {
            if (!append && dataStore.getFeeds() != null && !dataStore.getFeeds().isEmpty()) {
                int size = dataStore.getFeeds().size();
                dataStore.getFeeds().clear();
                // Removing the old rows first keeps the view's count consistent before the new
                // range is inserted.
                notifyItemRangeRemoved(getHeaderViewCount(), size);
            }
            // The store now holds this adapter-built list. Ids are recorded here, but duplicates
            // inside this batch are not filtered.
            dataStore.setFeeds(newFeeds);
            for (FeedMVBean feed : newFeeds) {
                if (feed.getMediaBean().getId() != null) {
                    dataStore.addSeen(feed.getMediaBean().getId());
                }
            }
            int size = newFeeds.size();
            if (size > 0) {
                notifyItemRangeInserted(getHeaderViewCount(), size);
            }
        }
    }

    /**
     * Removes every feed with this media id and also drops the id from the seen set, so a later
     * append may bring it back. The position advances only for kept rows, so each
     * notifyItemRemoved index already accounts for earlier removals. Example: with 1 header and
     * matches at indexes 2 and 3, row 3 is removed twice.
     */
    public boolean removeFeed(long mediaId) {
        boolean ret = false;
        if (dataStore.getFeeds() != null && !dataStore.getFeeds().isEmpty()) {
            int position = getHeaderViewCount();
            Iterator<FeedMVBean> iterator = dataStore.getFeeds().iterator();
            while (iterator.hasNext()) {
                FeedMVBean mvBean = iterator.next();
                if (mvBean != null && FeedMVHelper.getMediaId(mvBean) == mediaId) {
                    dataStore.removeSeen(mediaId);
                    iterator.remove();
                    notifyItemRemoved(position);
                    ret = true;
                } else {
                    position++;
                }
            }
        }
        return ret;
    }

    /**
     * Sets the following flag on each matching user bean in place and posts a FollowPayload for
     * each match. Returns true if any row matched.
     */
    public boolean updateFollowing(long userId, boolean following) {
        boolean ret = false;
        if (dataStore.getFeeds() != null && !dataStore.getFeeds().isEmpty()) {
            int position = getHeaderViewCount();
            int size = dataStore.getFeeds().size();
            for (int i = 0; i < size; i++) {
                FeedMVBean mvBean = dataStore.getFeeds().get(i);
                if (mvBean != null) {
                    MediaBean mediaBean = FeedMVHelper.getMedia(mvBean);
                    if (mediaBean == null) {
                        continue;
                    }
                    UserBean userBean = mediaBean.getUser();
                    // getId() is unboxed here, so the ids are compared by value rather than by
                    // reference.
                    if (userBean != null && userBean.getId() != null && userBean.getId() == userId) {
                        userBean.setFollowing(following);
                        notifyItemChanged(position, new FollowPayload(userBean));
                        ret = true;
                    }
                }
                position++;
            }

        }
        return ret;
    }

    /**
     * destUser must have a non-null id, because it is unboxed for each comparison. Matching user
     * beans get destUser's info copied in, and their rows get a full rebind without a payload.
     */
    public boolean updateUser(UserBean destUser) {
        boolean ret = false;
        if (destUser != null) {
            int count = 0;
            if (dataStore.getFeeds() != null && !dataStore.getFeeds().isEmpty()) {
                int position = getHeaderViewCount();
                for (FeedMVBean data : dataStore.getFeeds()) {
                    MediaBean dataBean = data.getMediaBean();
                    if (dataBean != null) {
                        UserBean userBean = dataBean.getUser();
                        if (userBean != null && userBean.getId() != null
                                && userBean.getId().longValue() == destUser.getId().longValue()) {
                            UserFollowHelper.copyUserInfo(userBean, destUser);
                            notifyItemChanged(position);
                            count++;
                        }
                    }
                    position++;
                }
            }
            ret = count > 0;
        }
        return ret;
    }

    /**
     * Copies the locked flag onto the stored media, not onto dataBean, and rebinds the row's media
     * actions through a LockedPayload.
     */
    public void updateLocked(MediaBean dataBean) {
        if (dataBean != null) {
            Long dataId = dataBean.getId();
            if (dataId != null && dataStore.getFeeds() != null && !dataStore.getFeeds().isEmpty()) {
                int position = getHeaderViewCount();
                int size = dataStore.getFeeds().size();
                for (int i = 0; i < size; i++, position++) {
                    FeedMVBean mvBean = dataStore.getFeeds().get(i);
                    final MediaBean mediaBean = FeedMVHelper.getMedia(mvBean);
                    final Long mediaId = (mediaBean != null) ? mediaBean.getId() : null;
                    if (mediaId != null && mediaId.longValue() == dataId.longValue()) {
                        mediaBean.setLocked(dataBean.getLocked());
                        notifyItemChanged(position, new LockedPayload(mediaBean));
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when no list has been set yet, so the list is empty before the first load.
     */
    @Override
    public int getBasicItemCount() {
        return (dataStore.getFeeds() != null) ? dataStore.getFeeds().size() : 0;
    }

    /**
     * Writes dataBean's comment count into each matching stored feed and rebinds just the count
     * through CommentCountPayload.
     */
    public void updateCommentCount(MediaBean dataBean) {
        if (dataBean != null) {
            Long dataId = dataBean.getId();
            if (dataId != null && dataStore.getFeeds() != null && !dataStore.getFeeds().isEmpty()) {
                int position = getHeaderViewCount();
                int size = dataStore.getFeeds().size();
                for (int i = 0; i < size; i++, position++) {
                    FeedMVBean mvBean = dataStore.getFeeds().get(i);
                    final MediaBean mediaBean = FeedMVHelper.getMedia(mvBean);
                    final Long mediaId = (mediaBean != null) ? mediaBean.getId() : null;
                    if (mediaId != null && mediaId.longValue() == dataId.longValue()) {
                        FeedMVHelper.setCommentCount(mvBean, dataBean.getComment_count());
                        notifyItemChanged(position, new CommentCountPayload(dataBean));
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the list is already empty or unset. Otherwise the seen set is cleared too,
     * so the next append accepts any id.
     */
    public void clearFeeds() {
        if (dataStore.getFeeds() != null && !dataStore.getFeeds().isEmpty()) {
            dataStore.clearSeen();
            dataStore.getFeeds().clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Every payload is applied in order. With no payloads the row is
        // bound in full.
        if (payloads != null && !payloads.isEmpty()) {
            for (Object payload : payloads) {
            // Rows whose holder is not a FollowViewHolder ignore every payload.
            FollowViewHolder itemHolder = (holder instanceof FollowViewHolder) ? (FollowViewHolder)
                    holder : null;
            if (payload instanceof MediaLikePayload) {
                MediaLikePayload likePayload = (MediaLikePayload) payload;
                if (itemHolder != null) {
                    itemBinder.bindLikeState(itemHolder, likePayload.getMediaBean());
                }
            } else if (payload instanceof CommentCountPayload) {
                CommentCountPayload countPayload = (CommentCountPayload) payload;
                if (itemHolder != null) {
                    itemBinder.bindCommentCount(itemHolder, countPayload.getMediaBean());
                }
            } else if (payload instanceof LockedPayload) {
                LockedPayload lockedPayload = (LockedPayload) payload;
                if (itemHolder != null) {
                    itemBinder.bindMediaAction(itemHolder, lockedPayload.getMediaBean());
                }
            } else if (payload instanceof FollowPayload) {
                // The follow state is redrawn only for rows whose view type is not 0; the new
                // state is derived from the user in the payload.
                if (itemHolder != null && getItemViewType(position) != 0) {
                    FollowPayload followPayload = (FollowPayload) payload;
                    itemHolder.followButton.setFollowState(UserFollowHelper.getFollowStatus
                            (followPayload.getUser()), true);
                }
            }
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

}
