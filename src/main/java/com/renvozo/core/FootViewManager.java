/*
 * Drives the load-more footer of a RecyclerListView through a single LoadingMoreFooterView that is
 * inflated and attached as a footer only when first shown. It moves the footer between loading,
 * click-to-retry, no-more-data and hidden, recording the state in mCurrentStatus. Construction
 * installs the pull-from-bottom gesture and clears the list's layout transition and item animator.
 * Both a retry tap (with the default listener) and a pull past the end call the list's
 * last-item-visible listener with true. UI options must be set before the first show, because the
 * footer view reads them only when it inflates.
 */
package com.renvozo.core;

import android.view.View;

import com.renvozo.support.widget.RecyclerListView;

public final class FootViewManager {

    private final RecyclerListView mRecyclerListView;
    private final LoadingMoreFooterView mFooterView;
    /**
     * showLoading and hideLoading use the literals 1 and -2 instead; -2 marks "loading just
     * stopped" and matches none of the constants.
     */
    private static final int STATUS_REFRESHING = 1;
    public static final int STATUS_NO_MORE_DATA = 2;
    public static final int STATUS_NO_FOOT = 3;
    /**
     * Guards against adding the footer twice; stays false if the content view already had a
     * parent.
     */
    private boolean mFooterViewAdded;
    private int mCurrentStatus = STATUS_NO_FOOT;

    private FootViewManager(RecyclerListView rListView, final OnRetryConditionChecker checker,
                            final OnClickToRetryLoadListener clickToRetryLoadListener) {
        this.mRecyclerListView = rListView;
        PullFromBottomGesture.setGesture(this.mRecyclerListView);
        this.mRecyclerListView.setLayoutTransition(null);
        this.mRecyclerListView.setItemAnimator(null);
        // Used only when no retry listener is given; with a checker, a tap retries only while
        // isConditionPass returns true.
        View.OnClickListener clickListener = clickToRetryLoadListener == null ? new View.OnClickListener() {
            public void onClick(View v) {
                // 若设置了checker，那么必须等待条件通过之后才做重试操作
                if (checker == null || checker.isConditionPass()) {
                    RecyclerListView.OnLastItemVisibleChangeListener onLastItemVisibleChangeListener = FootViewManager.this.mRecyclerListView.getLastItemVisibleChangeListener();
                    if (onLastItemVisibleChangeListener != null) {
                        onLastItemVisibleChangeListener.onChanged(true);
                    }
                }
            }
        } : clickToRetryLoadListener;
        this.mFooterView = new LoadingMoreFooterView(this.mRecyclerListView.getContext(), clickListener);
    }

    /**
     * Skips adding when the content view already has a parent, so a footer attached elsewhere is
     * never re-added here.
     */
    private void addFixedFooterView() {
        if (!this.mFooterViewAdded) {
            if (this.mFooterView.getParent() != null) {
                return;
            }
            mFooterViewAdded = true;
            this.mRecyclerListView.addFooterView(this.mFooterView.getContentView(), true);
        }
    }

    /**
     * Uses the caller's listener for retry taps; no condition check applies.
     */
    public static FootViewManager creator(RecyclerListView rListView, OnClickToRetryLoadListener clickToRetryLoadListener) {
        return new FootViewManager(rListView, null, clickToRetryLoadListener);
    }

    /**
     * Uses the built-in retry listener, gated by the checker.
     */
    public static FootViewManager creator(RecyclerListView rListView, OnRetryConditionChecker checker) {
        return new FootViewManager(rListView, checker, null);
    }

    /**
     * Loading and retry are hidden before no-more-data is shown, and the footer is attached last,
     * after its view exists.
     */
    private void showNoMoreDataFooterView() {
        this.hideLoading();
        this.hideRetryToRefresh();
        this.mFooterView.initIfNew(this.mRecyclerListView);
        this.mFooterView.setNoMoreDataStatus(true);
        this.addFixedFooterView();
    }

    public void hideLoading() {
        // Only a loading state becomes -2; any other state is kept as is.
        if (this.mCurrentStatus == 1) {
            this.mCurrentStatus = -2;
        }

        this.mFooterView.setLoadingStatus(false);
    }

    public void hideRetryToRefresh() {
        // 8 is View.GONE; hiding retry also hides the bottom space if visibility actually changes.
        this.mFooterView.setClickToRefreshVisibility(8);
    }

    public boolean isLoadMoreEnable() {
        // Only STATUS_NO_MORE_DATA blocks loading; the refreshing, -2 and no-foot states all allow
        // it.
        return STATUS_NO_MORE_DATA != this.mCurrentStatus;
    }

    public boolean isLoading() {
        return this.mFooterView.isLoading();
    }

    public boolean isRetryViewShowing() {
        return this.mFooterView.isRetryViewShowing();
    }

    /**
     * A status equal to the current one does nothing. STATUS_REFRESHING has no case, so passing it
     * only stores the status, which then makes isLoadMoreEnable true and the retry view showable.
     */
    public void setRefreshingFromBottomEnable(@FootViewStatus int refreshing) {
        if (this.mCurrentStatus != refreshing) {
            switch (refreshing) {
                case STATUS_NO_MORE_DATA:
                    this.showNoMoreDataFooterView();
                    break;
                case STATUS_NO_FOOT:
                    this.hideLoading();
                    this.hideRetryToRefresh();
                    // Hides the no-more-data group but does not detach the footer view.
                    this.mFooterView.setNoMoreDataStatus(false);
            }

            this.mCurrentStatus = refreshing;
        }
    }

    public void setUIOptions(FootViewManager.FooterViewUIOptions options) {
        if (options != null && this.mFooterView != null) {
            this.mFooterView.setOptions(options);
        }
    }

    public void showLoading() {
        // Ignored when no more data or already loading; before the footer is attached isLoading is
        // false, so the first call always proceeds.
        if (this.isLoadMoreEnable() && !this.isLoading()) {
            this.mCurrentStatus = 1;
            this.mFooterView.initIfNew(this.mRecyclerListView);
            this.mFooterView.setLoadingStatus(true);
            this.hideRetryToRefresh();
            this.addFixedFooterView();
        }
    }

    public void showRetryToRefresh() {
        // Does nothing after no-more-data has been set; otherwise stops loading and shows the
        // retry text.
        if (this.mCurrentStatus != STATUS_NO_MORE_DATA) {
            this.hideLoading();
            this.mFooterView.initIfNew(this.mRecyclerListView);
            this.mFooterView.setClickToRefreshVisibility(View.VISIBLE);
            this.addFixedFooterView();
        }
    }

    /**
     * Builder of footer styling; null Integer colours and empty texts leave the layout's defaults
     * in place.
     */
    public static class FooterViewUIOptions {
        int mBottomPadding;
        String mRetryText;
        String mNoMoreDataText;
        String mLoadingText;
        Integer mNoMoreDataViewBgColor;
        Integer mNoMoreDataTextColor;
        Integer mLoadingTextColor;
        Integer mRetryTextColor;
        Integer mBgColor;
        /**
         * Passed to the spinner drawable's colour scheme when not null.
         */
        int[] mLoadingDrawableColors;
        View mCustomNoDataView;

        {
            this.mNoMoreDataViewBgColor = null;
            this.mNoMoreDataTextColor = null;
            this.mLoadingTextColor = null;
            this.mRetryTextColor = null;
            this.mBgColor = null;
        }

        public FooterViewUIOptions() {
        }

        public FooterViewUIOptions buildFooterViewBgColor(int bgColor) {
            this.mBgColor = bgColor;
            return this;
        }

        public FooterViewUIOptions buildLoadingDrawableColors(int... colors) {
            this.mLoadingDrawableColors = colors;
            return this;
        }

        public FooterViewUIOptions buildLoadingText(String loadingText) {
            this.mLoadingText = loadingText;
            return this;
        }

        public FooterViewUIOptions buildLoadingTextColor(int loadingTextColor) {
            this.mLoadingTextColor = loadingTextColor;
            return this;
        }

        public FooterViewUIOptions buildNoMoreDataText(String text) {
            this.mNoMoreDataText = text;
            return this;
        }

        public FooterViewUIOptions buildNoMoreDataTextColor(int color) {
            this.mNoMoreDataTextColor = color;
            return this;
        }

        /**
         * When set, replaces the default no-more-data children, so no-more-data text, text colour
         * and background options are not applied.
         */
        public FooterViewUIOptions buildNoMoreDataView(View noMoreDataView) {
            this.mCustomNoDataView = noMoreDataView;
            return this;
        }

        public FooterViewUIOptions buildNoMoreDataViewBgColor(int bgColor) {
            this.mNoMoreDataViewBgColor = bgColor;
            return this;
        }

        /**
         * A value above 0 adds a spacer of that height under the footer content.
         */
        public FooterViewUIOptions buildPaddingBottom(int padding) {
            this.mBottomPadding = padding;
            return this;
        }

        public FooterViewUIOptions buildRetryText(String text) {
            this.mRetryText = text;
            return this;
        }

        public FooterViewUIOptions buildRetryTextColor(int color) {
            this.mRetryTextColor = color;
            return this;
        }
    }
}
