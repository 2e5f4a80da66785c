/*
 * Drives a RelativeLayout given by the caller to show a loading, empty or error tip for the
 * comment list. Each show method clears the container, inflates the matching layout straight into
 * it on every call without caching, and makes the container visible. hide sets it INVISIBLE rather
 * than GONE, and isShowing is true only while it is VISIBLE. Taps go to
 * LoadTipRetryListener.onRetry only in the error state.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvozo.meipaimv.community.R;

/**
 * 评论列表的加载提示视图
 */
public class CommentLoadTipView {
    private final Context context;
    private final LoadTipRetryListener listener;

    private final RelativeLayout container;

    public CommentLoadTipView(@NonNull Context context, @NonNull RelativeLayout container, @NonNull LoadTipRetryListener listener) {
        this.context = context;
        this.listener = listener;
        this.container = container;
        // A clickable container consumes taps, so touches on the tip do not reach the views behind
        // it.
        this.container.setClickable(true);
    }


    public void showLoading() {
        this.container.removeAllViews();
        // Removes any retry listener left by showError, so taps in the loading state do nothing.
        this.container.setOnClickListener(null);
        LayoutInflater.from(this.context).inflate(R.layout.media_detail2_comment_load_tip_loading, this.container, true);
        if (this.container.getVisibility() != View.VISIBLE) {
            this.container.setVisibility(View.VISIBLE);
        }
    }

    public void showEmpty() {
        this.container.removeAllViews();
        // Removes any retry listener left by showError, so taps in the empty state do nothing.
        this.container.setOnClickListener(null);
        LayoutInflater.from(this.context).inflate(R.layout.media_detail2_comment_load_tip_empty, this.container, true);
        if (this.container.getVisibility() != View.VISIBLE) {
            this.container.setVisibility(View.VISIBLE);
        }
    }

    public void showError() {
        this.container.removeAllViews();
        // With attachToRoot true, inflate returns the root, so contentView is the container
        // itself. The retry listener therefore covers the whole container, which is why
        // showLoading and showEmpty clear it.
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.media_detail2_comment_load_tip_error, this.container, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });
        if (this.container.getVisibility() != View.VISIBLE) {
            this.container.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (container.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the container's space in the layout. The old tip stays inflated
            // inside it until the next show call replaces it.
            container.setVisibility(View.INVISIBLE);
        }
    }

    public interface LoadTipRetryListener {
        void onRetry();
    }
}
