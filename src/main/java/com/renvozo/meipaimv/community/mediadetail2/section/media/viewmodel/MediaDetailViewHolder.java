/*
 * Binds one media item of a detail list. The holder wires the back and more buttons and a gesture
 * detector on the item background, places the media's top guideline below the status bar, and
 * hands the info panel to a MediaInfoLayout. bindItem first has the info layout bind the media,
 * then calls the subclass hook onBindItem. Only after that does it store the media and record
 * whether its bean is missing, so during onBindItem getMediaData() still returns the previous
 * media. Top-bar clicks and info-panel clicks both reach the one MediaInfoViewListener given to
 * setViewListener.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.click.MediaLockOverlay;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.statistics.PlayStatsState;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;

@SuppressWarnings("unused")
public abstract class MediaDetailViewHolder extends RecyclerView.ViewHolder {
    /**
     * Found once in the constructor and used without null checks, so the item layout must contain
     * a MediaInfoLayout with this id.
     */
    private final MediaInfoLayout infoLayout;
    MediaLockOverlay feedItem;
    @Nullable
    MediaDoubleClickObserver likeHelper;
    /**
     * Last bound media, null until the first bindItem; the click listener reads it at click time.
     */
    private MediaData mediaData;
    private TextView titleView;
    private MediaInfoViewListener viewListener;
    /**
     * True when the last bound media had no media bean; isSameMedia then reports false even when
     * the ids match.
     */
    private boolean mediaMissing;

    MediaDetailViewHolder(View itemView,
                          int statusBarHeight,
                          int mediaTop,
                          @NonNull LaunchParams launchParams) {
        super(itemView);
        infoLayout = (MediaInfoLayout) itemView.findViewById(R.id.media_info_layout);
        // Shared by the back and more buttons. It reads viewListener and mediaData when clicked,
        // so a listener set or media bound after construction is still used. Clicks are dropped
        // while no listener is set.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    int viewId = v.getId();
                    if (viewId == R.id.iv_media_detail_back) {
                        // The back button reports action code 3 and the more button code 4, both
                        // with the info layout as the source.
                        viewListener.onMediaInfoAction(infoLayout, 3, mediaData);
                    } else if (viewId == R.id.iv_media_detail_more) {
                        viewListener.onMediaInfoAction(infoLayout, 4, mediaData);
                    }
                }
            }
        };
        final View backView = itemView.findViewById(R.id.iv_media_detail_back);
        final View moreView = itemView.findViewById(R.id.iv_media_detail_more);
        final boolean enableTopBar = launchParams.extra.enableTopBar;
        // With the top bar disabled, both buttons are hidden and get no listener, so codes 3 and 4
        // are never raised.
        if (enableTopBar) {
            backView.setOnClickListener(clickListener);
            moreView.setOnClickListener(clickListener);
        } else {
            ViewUtils.setVisibilityIfChanged(backView, View.GONE);
            ViewUtils.setVisibilityIfChanged(moreView, View.GONE);
        }
        final View contentView = itemView.findViewById(R.id.media_detail_item_bg);
        contentView.setClickable(true);
        contentView.setLongClickable(true);
        contentView.setFocusable(true);
        final GestureDetector gestureDetector = new GestureDetector(contentView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                MediaDetailViewHolder.this.onDoubleTap2();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                MediaDetailViewHolder.this.onSingleTap();
                return true;
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned as the consumed flag, so claiming the down
                // event keeps the rest of the gesture coming to this view.
                return gestureDetector.onTouchEvent(event);
            }
        });
        titleView = (TextView) itemView.findViewById(R.id.tv_media_detail_title);
        infoLayout.setStatusBarHeight(statusBarHeight);
        View topGuideline = itemView.findViewById(R.id.gl_square_top);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();
        // Worked example: a 60 px status bar and a mediaTop of 120 put the guideline, and with it
        // the media top, 180 px below the item's top.
        layoutParams.guideBegin = statusBarHeight + mediaTop;
        topGuideline.setLayoutParams(layoutParams);
        // -1 means no override; any other value, including 0, replaces the info layout's default
        // bottom margin.
        if (launchParams.extra.infoMarginBottom != -1) {
            infoLayout.setInfoMarginBottom(launchParams.extra.infoMarginBottom);
        }

    }

    /**
     * Hook for a confirmed single tap on the background; empty by default.
     */
    protected void onSingleTap() {
    }

    /**
     * Hook for a double tap on the background; empty by default.
     */
    protected void onDoubleTap2() {
    }

    /**
     * Takes a View visibility constant and does nothing when the layout has no title view.
     */
    void setTitleVisible(int titleVisible) {
        if (titleView != null) {
            titleView.setVisibility(titleVisible);
        }
    }

    @MainThread
    public void bindItem(int position,
                         @NonNull MediaData mediaData,
                         @NonNull LaunchParams launchParams,
                         @NonNull PlayStatsState playStatsState) {
        // The panel is bound before this.mediaData changes.
        infoLayout.bindMedia(mediaData, launchParams.extra.enableBottomBar);
        onBindItem(position, mediaData, launchParams, playStatsState);
        this.mediaData = mediaData;
        // Recorded after binding, so a media without a bean never counts as the same media.
        if (this.mediaData.getMediaBean() == null) {
            mediaMissing = true;
        } else {
            mediaMissing = false;
        }
    }

    void setDescClickListener(View.OnClickListener descClickListener) {
        infoLayout.setMediaDescClickListener(descClickListener);
    }

    public void setViewListener(MediaInfoViewListener viewListener) {
        // The same listener goes to the info layout, so top-bar and panel actions arrive at one
        // place.
        this.viewListener = viewListener;
        this.infoLayout.setMediaInfoViewListener(viewListener);
    }

    boolean isSameMedia(@NonNull MediaData mediaData) {
        // Compares data ids only. A holder bound to id 42 with a bean matches any MediaData with
        // id 42; after it binds one without a bean, it matches nothing.
        return this.mediaData != null
            && !mediaMissing
            && this.mediaData.getDataId() == mediaData.getDataId();
    }

    public abstract void onBindItem(int position,
                                    @NonNull MediaData mediaData,
                                    @NonNull LaunchParams launchParams,
                                    @NonNull PlayStatsState playStatsState);

    int getTitleVisible() {
        // -1 stands for no title view and is not one of View's visibility constants.
        return titleView != null ? titleView.getVisibility() : -1;
    }

    /**
     * 获取FeedItem
     *
     * @return FeedItem
     */
    public MediaLockOverlay getFeedItem() {
        return feedItem;
    }

    public MediaData getMediaData() {
        return mediaData;
    }

    public void showInfoLayout() {
        ViewUtils.setVisibilityIfChanged(infoLayout, View.VISIBLE);
    }

    public void hideInfoLayout() {
        // INVISIBLE rather than GONE keeps the panel's space in the layout.
        ViewUtils.setVisibilityIfChanged(infoLayout, View.INVISIBLE);
    }

    /**
     * Empty by default; subclasses override it.
     */
    public void onShow() {
    }

    /**
     * Called when the holder leaves the window; the counterpart of onShow.
     */
    public void onPause() {
    }

    public void releaseInfoAnimations() {
        // Cancels the panel's pending follow pulse and its avatar-margin and pulse animators.
        infoLayout.stopAnimations();
    }

    @Nullable
    public MediaDoubleClickObserver getLikeHelper() {
        return likeHelper;
    }

    public MediaInfoLayout getInfoLayout() {
        return infoLayout;
    }
}
