/*
 * Feeds a paging video list. Each row is a VideoItemViewModel inflated from
 * media_detail_list_video_item and bound by position from the MediaListController. The controller
 * supplies the item count, per-position MediaData, playback stats and launch params.
 * PlaybackController supplies the player for new items and stops playback when a row leaves the
 * window. Attach and detach callbacks drive each holder's show, animation release and pause.
 * setItemCallback and setListFeatures are read when a holder is built, so they must be set before
 * rows are created.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.adapter.PagerSnapAdapter;
import com.renvozo.meipaimv.community.feedline.click.MediaLockOverlay;
import com.renvozo.meipaimv.community.feedline.features.like.BaseLikeGestureHandler;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.listener.MediaUnlockHandler;
import com.renvozo.meipaimv.community.feedline.listener.TapListener;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.player.PlaybackController;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.MediaDetailViewHolder;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.MediaInfoLayout;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.MediaInfoViewListener;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.VideoItemViewModel;
import com.renvozo.meipaimv.community.mediadetail2.statistics.PlayStatsState;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.monitor.trace.TraceLogger;
import com.renvozo.support.widget.RecyclerListView;

/**
 * 列表adapter，绑定{@link MediaListContract.MediaListController}来获取数据，
 * 显示{@link com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.VideoItemViewModel}项目
 */
public class MediaListAdapter extends PagerSnapAdapter {

    private final FragmentActivity activity;

    /**
     * Gives every new item its player, and is asked on detach to stop playback for that row.
     */
    private final PlaybackController dataProvider;
    /**
     * Position-based data source. getMediaData may return null, which the bind and type code
     * check.
     */
    private final MediaListContract.MediaListController callback;

    private final LaunchParams launchParams;

    /**
     * Pixel sizes read once in the constructor and passed to every new video item.
     */
    private final int topBarHeight;
    private final int cellWidth;
    private final int displayWidth;
    private final int displayHeight;

    /**
     * Handed to each holder when it is built, so a later setItemCallback call does not reach
     * holders that already exist.
     */
    private MediaInfoViewListener itemCallback;
    /**
     * Passed to the VideoItemViewModel constructor, so it must be set before the first holder is
     * created.
     */
    private VideoItemViewModel.VideoItemCallback listFeatures;

    /**
     * Null unless MediaDetailConfig.getDialogEnabled() returned true at construction, so every use
     * checks for null.
     */
    private final TraceLogger tracer;

    /**
     * Loads each like icon on first request and keeps it for reuse by every info layout this
     * adapter wires.
     */
    private final MediaInfoLayout.ResourceProvider resourceProvider = new MediaInfoLayout.ResourceProvider() {
        private Drawable likedIcon;
        private Drawable unlikedIcon;

        @Override
        public Drawable getUnlikedIcon() {
            // A null drawable is not cached, so the next call tries to load it again.
            if (unlikedIcon == null) {
                unlikedIcon = ResourcesCompat.getDrawable(activity.getResources(),
                        R.drawable.media_detail2_praise_ic_normal_ab, null);
                if (unlikedIcon != null) {
                    // A drawable's bounds start empty, so without setBounds it would draw at zero
                    // size.
                    unlikedIcon.setBounds(0, 0,
                            unlikedIcon.getIntrinsicWidth(),
                            unlikedIcon.getIntrinsicHeight());
                }
            }
            return unlikedIcon;
        }

        @Override
        public Drawable getLikedIcon() {
            if (likedIcon == null) {
                likedIcon = ResourcesCompat.getDrawable(activity.getResources(),
                        R.drawable.media_detail2_praise_ic_selected_ab, null);
                if (likedIcon != null) {
                    likedIcon.setBounds(0, 0,
                            likedIcon.getIntrinsicWidth(),
                            likedIcon.getIntrinsicHeight());
                }
            }
            return likedIcon;
        }
    };

    public MediaListAdapter(@NonNull FragmentActivity activity,
                            @NonNull RecyclerListView recyclerView,
                            @NonNull MediaListContract.MediaListController callback,
                            @NonNull PlaybackController dataProvider,
                            @NonNull LaunchParams launchParams) {
        super(recyclerView);
        this.activity = activity;
        this.dataProvider = dataProvider;
        this.callback = callback;
        this.launchParams = launchParams;

        Resources resources = activity.getResources();
        this.topBarHeight = resources.getDimensionPixelSize(R.dimen.media_detail_top_bar_height);
        this.cellWidth = StatusBarUtils.getStatusBarHeightIfSupported();
        this.displayWidth = DisplayUtils.getScreenWidth(activity);
        this.displayHeight = DisplayUtils.getScreenHeight(activity);

        if (MediaDetailConfig.getDialogEnabled()) {
            this.tracer = new TraceLogger("MediaListAdapter", 20L);
        } else {
            this.tracer = null;
        }
    }

    private VideoItemViewModel createVideoHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.media_detail_list_video_item, parent, false);
        // getTotalCount is read here, so each holder gets the count as it stood when that holder
        // was created.
        VideoItemViewModel viewModel = new VideoItemViewModel(activity, itemView,
                listFeatures,
                cellWidth,
                topBarHeight,
                displayWidth,
                displayHeight,
                dataProvider.getPlayer(),
                launchParams,
                callback.getTotalCount());
        return viewModel;
    }

    /**
     * holder显示的生命周期
     */
    private void notifyHolderAttached(RecyclerView.ViewHolder holder) {
        // Holders of other types are ignored.
        if (holder instanceof MediaDetailViewHolder) {
            ((MediaDetailViewHolder) holder).onShow();
        }
    }

    /**
     * holder隐藏的生命周期
     */
    private void notifyHolderDetached(RecyclerView.ViewHolder holder) {
        // Order: release info animations, pause the holder, then ask PlaybackController to stop if
        // this holder's media is playing.
        if (holder instanceof MediaDetailViewHolder) {
            ((MediaDetailViewHolder) holder).releaseInfoAnimations();
            ((MediaDetailViewHolder) holder).onPause();
            // getAdapterPosition can be RecyclerView.NO_POSITION after a removal. If the
            // controller returns null, stopIfPlaying receives a null bean.
            MediaData mediaData = callback.getMediaData(holder.getAdapterPosition());
            MediaBean mediaBean = mediaData != null ? mediaData.getMediaBean() : null;
            dataProvider.stopIfPlaying(holder, mediaBean);
        }
    }

    private void bindItemView(MediaDetailViewHolder holder, int position) {
        MediaData data = callback.getMediaData(position);
        // Without data, bindItem is not called and the holder keeps whatever it showed before.
        if (data != null) {
            PlayStatsState stats = callback.getMediaExtra(position);
            holder.bindItem(position, data, callback.getLaunchParams(), stats);
            MediaLockOverlay lockOverlay = holder.getFeedItem();
            // The unlock handler is attached only to a locked overlay; an unlocked one is left
            // untouched.
            if (lockOverlay != null && lockOverlay.isLocked()) {
                lockOverlay.setOnLockClickListener(new MediaUnlockHandler(activity, data.getMediaBean(), lockOverlay));
            }
        }
    }

    private MediaDetailViewHolder buildItemView(ViewGroup parent, int position) {
        // Builds the holder, then wires in the view listener, the shared like icons and the tap
        // handling on the like view.
        VideoItemViewModel holder = createVideoHolder(parent);
        final ViewGroup itemView = holder.getContentView();

        holder.setViewListener(itemCallback);
        MediaInfoLayout infoLayout = holder.getInfoLayout();
        if (infoLayout != null) {
            infoLayout.setResGetter(resourceProvider);
            final MediaDoubleClickObserver doubleClickObserver = holder.getLikeHelper();
            if (doubleClickObserver != null) {
                // Tap wiring needs an info layout, a like helper and a like view, and is skipped
                // if any is missing. The helper is cast to BaseLikeGestureHandler, so any other
                // MediaDoubleClickObserver type would throw ClassCastException.
                final TextView likeView = infoLayout.getTvLike();
                // 点击
                if (likeView != null) {
                    ((BaseLikeGestureHandler) doubleClickObserver).bindTouchListener(likeView, itemView, new TapListener() {
                        @Override
                        public boolean onSingleTap(MotionEvent e) {
                            // The like animation plays only when the like view is not already in
                            // the liked state.
                            if (!doubleClickObserver.getLikeHelper().isLiked(likeView)) {

                                doubleClickObserver.showLikeAnimation(itemView);
                            }
                            return false;
                        }
                    });
                }
            }
        }

        return holder;
    }

    public MediaDetailViewHolder createBasicItemViewHolder(ViewGroup parent, int viewType) {
        // Creation is timed only when tracing is on.
        if (tracer != null) {
            tracer.startTrace("onCreateBasicItemViewHolder");
        }
        MediaDetailViewHolder viewHolder = buildItemView(parent, viewType);
        if (tracer != null) {
            tracer.endTrace("onCreateBasicItemViewHolder");
        }
        return viewHolder;
    }

    public void bindBasicItemView(MediaDetailViewHolder holder, int position) {
        // The position is part of the trace name, so each bind is timed under its own label.
        String traceName = "onBindBasicItemView " + position;
        if (tracer != null) {
            tracer.startTrace(traceName);
        }
        bindItemView(holder, position);

        if (tracer != null) {
            tracer.endTrace(traceName);
        }
    }

    public void setItemCallback(@NonNull MediaInfoViewListener itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setListFeatures(@NonNull VideoItemViewModel.VideoItemCallback listStateCallback) {
        this.listFeatures = listStateCallback;
    }

    @Override
    protected int getBasicItemType(int position) {
        // Falls back to type 1 when there is no data or no bean; otherwise MediaDetailChecks
        // derives the type from the bean.
        int result = 1;
        MediaData data = callback.getMediaData(position);
        if (data != null) {
            data.getType();
            if (data.getMediaBean() != null) {
                result = MediaDetailChecks.getMediaType(data.getMediaBean());
            }
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return createBasicItemViewHolder(parent, viewType);
    }


    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateBasicItemViewHolder creates every basic holder through
        // buildItemView.
        bindBasicItemView((MediaDetailViewHolder) holder, position);
    }

    @Override
    public int getBasicItemCount() {
        // The item count is the controller's last position, not getTotalCount.
        return callback.getLastPosition();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (tracer != null) {
            tracer.startTrace("onViewAttachedToWindow");
        }
        // Starts the holder's show lifecycle as its view enters the window.
        notifyHolderAttached(holder);
        if (tracer != null) {
            tracer.endTrace("onViewAttachedToWindow");
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (tracer != null) {
            tracer.startTrace("onViewDetachedFromWindow");
        }
        // Releases animations, pauses the holder and stops playback for the row leaving the
        // window.
        notifyHolderDetached(holder);
        if (tracer != null) {
            tracer.endTrace("onViewDetachedFromWindow");
        }
    }
}
