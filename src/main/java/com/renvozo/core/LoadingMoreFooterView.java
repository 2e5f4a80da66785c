/*
 * Owns the footer's content view, inflated lazily by initIfNew from a layout containing a loading
 * row with a spinner and text, a retry text and a no-more-data group. Styling is applied once at
 * inflation from the options held at that moment. The visibility setters do nothing before
 * inflation, and each toggles the optional bottom spacer along with the part it shows or hides. A
 * click anywhere on the footer reaches the given listener only while the retry text is visible.
 * The loading and retry queries also require the view to be attached to a parent.
 */
package com.renvozo.core;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.footerloading.R;

class LoadingMoreFooterView {
    private static final float STROKE_WIDTH = 5.0F;
    private static final int MAX_ALPHA = 255;
    /**
     * Null until initIfNew; the other view fields are set at the same time.
     */
    private ViewGroup mContentView;
    private final View.OnClickListener mClickListener;
    private final Context mContext;
    @Nullable
    private FootViewManager.FooterViewUIOptions mOptions;
    private TextView mRetryToRefreshView;
    private ViewGroup mNoMoreDataViewGroup;
    private View mLoadingParentView;
    private CircularProgressDrawable mDrawable;
    @Nullable
    private Space mBottomSpace;

    LoadingMoreFooterView(Context context, View.OnClickListener clickListener) {
        this.mContext = context;
        this.mClickListener = clickListener;
    }

    /**
     * Showing loading hides the no-more-data group but leaves the retry text alone; hiding it
     * leaves the no-more-data group unchanged.
     */
    private void setLoadingVisible(boolean visible) {
        if (this.mContentView != null) {
            int vis = visible ? View.VISIBLE : View.GONE;
            if (visible) {
                this.mNoMoreDataViewGroup.setVisibility(View.GONE);
            }

            if (this.mLoadingParentView != null) {
                this.mLoadingParentView.setVisibility(vis);
            }

            if (this.mBottomSpace != null) {
                this.mBottomSpace.setVisibility(vis);
            }

            if (visible) {
                if (this.mDrawable != null) {
                    // Alpha is restored to full before starting the spinner.
                    this.mDrawable.setAlpha(255);
                    this.mDrawable.start();
                }
            } else if (this.mDrawable != null) {
                this.mDrawable.stop();
            }
        }

    }

    View getContentView() {
        return this.mContentView;
    }

    /**
     * Null both before inflation and before the view is attached, which is how the manager decides
     * whether to add it.
     */
    ViewParent getParent() {
        return this.mContentView != null ? this.mContentView.getParent() : null;
    }

    void initIfNew(ViewGroup parentViewGroup) {
        if (this.mContentView == null) {
            // Inflated against the list for layout params but not attached; attaching is left to
            // addFooterView.
            this.mContentView = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.feedline_footer_loading, parentViewGroup, false);
            this.mLoadingParentView = this.mContentView.findViewById(R.id.loading_container);
            TextView loadingTextView = (TextView) this.mContentView.findViewById(R.id.tv_loading);
            ImageView loadImageView = (ImageView) this.mContentView.findViewById(R.id.iv_loading);
            this.mRetryToRefreshView = (TextView) this.mContentView.findViewById(R.id.tv_click_to_refresh);
            this.mNoMoreDataViewGroup = (ViewGroup) this.mContentView.findViewById(R.id.no_more_data_parent);
            if (this.mOptions != null && this.mOptions.mCustomNoDataView != null) {
                this.mNoMoreDataViewGroup.removeAllViews();
                // -1 is MATCH_PARENT, so the custom view fills the no-more-data group.
                this.mNoMoreDataViewGroup.addView(this.mOptions.mCustomNoDataView, new ViewGroup.LayoutParams(-1, -1));
            } else {
                TextView noMoreDataTextView = (TextView) this.mContentView.findViewById(R.id.tv_no_more_data);
                if (this.mOptions != null && !TextUtils.isEmpty(this.mOptions.mNoMoreDataText)) {
                    noMoreDataTextView.setText(this.mOptions.mNoMoreDataText);
                }

                if (this.mOptions != null && this.mOptions.mNoMoreDataTextColor != null) {
                    noMoreDataTextView.setTextColor(this.mOptions.mNoMoreDataTextColor);
                }

                if (this.mOptions != null && this.mOptions.mNoMoreDataViewBgColor != null) {
                    noMoreDataTextView.setBackgroundColor(this.mOptions.mNoMoreDataViewBgColor);
                }
            }

            this.mDrawable = new CircularProgressDrawable(this.mContext);
            if (this.mOptions != null && this.mOptions.mLoadingDrawableColors != null) {
                this.mDrawable.setColorSchemeColors(this.mOptions.mLoadingDrawableColors);
            }

            // Thin ring without an arrow, coloured by the options' colour scheme when one was
            // given.
            this.mDrawable.setStrokeWidth(5.0F);
            this.mDrawable.setArrowEnabled(false);
            loadImageView.setImageDrawable(this.mDrawable);
            // The spacer starts GONE and is appended at the end of the content view (index -1),
            // below the other children.
            if (this.mOptions != null && this.mOptions.mBottomPadding > 0) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, this.mOptions.mBottomPadding);
                this.mBottomSpace = new Space(this.mContext);
                this.mBottomSpace.setVisibility(View.GONE);
                this.mContentView.addView(this.mBottomSpace, -1, layoutParams);
            }

            if (this.mOptions != null && this.mOptions.mBgColor != null) {
                this.mContentView.setBackgroundColor(this.mOptions.mBgColor);
            }

            if (this.mOptions != null && this.mOptions.mLoadingTextColor != null) {
                loadingTextView.setTextColor(this.mOptions.mLoadingTextColor);
            }

            if (this.mOptions != null && !TextUtils.isEmpty(this.mOptions.mLoadingText)) {
                loadingTextView.setText(this.mOptions.mLoadingText);
            }

            if (this.mOptions != null && this.mOptions.mRetryTextColor != null) {
                this.mRetryToRefreshView.setTextColor(this.mOptions.mRetryTextColor);
            }

            if (this.mOptions != null && !TextUtils.isEmpty(this.mOptions.mRetryText)) {
                this.mRetryToRefreshView.setText(this.mOptions.mRetryText);
            }

            // The whole footer is clickable, but taps pass through only while retry is visible, so
            // taps during loading or no-more-data are ignored.
            this.mContentView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (LoadingMoreFooterView.this.mClickListener != null && LoadingMoreFooterView.this.mRetryToRefreshView.getVisibility() == View.VISIBLE) {
                        LoadingMoreFooterView.this.mClickListener.onClick(v);
                    }

                }
            });
        }

    }

    boolean isLoading() {
        // False while detached even if the loading row is visible.
        return this.getParent() != null && this.mLoadingParentView != null && this.mLoadingParentView.getVisibility() == View.VISIBLE;
    }

    boolean isRetryViewShowing() {
        return this.getParent() != null && this.mRetryToRefreshView != null && this.mRetryToRefreshView.getVisibility() == View.VISIBLE;
    }

    void setClickToRefreshVisibility(int visibility) {
        // No-op when visibility already matches, so the spacer changes only when retry visibility
        // actually changes.
        if (this.mRetryToRefreshView != null && this.mRetryToRefreshView.getVisibility() != visibility) {
            this.mRetryToRefreshView.setVisibility(visibility);
            if (this.mBottomSpace != null) {
                this.mBottomSpace.setVisibility(visibility);
            }
        }

    }

    void setLoadingStatus(boolean show) {
        this.setLoadingVisible(show);
    }

    void setNoMoreDataStatus(boolean show) {
        if (this.mContentView != null) {
            // Null-checked on the content view only; the group exists once inflation has run.
            this.mNoMoreDataViewGroup.setVisibility(show ? View.VISIBLE : View.GONE);
            if (this.mBottomSpace != null) {
                this.mBottomSpace.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

    }

    void setOptions(FootViewManager.FooterViewUIOptions options) {
        // Has an effect only before initIfNew first inflates the view.
        this.mOptions = options;
    }
}
