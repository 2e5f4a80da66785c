/*
 * Manages one footer slot at the end of a RecyclerListView and fills it with a loading, no-more or
 * error view, or empties it. The constructor adds a RelativeLayout container to the list as the
 * footer. Each show method inflates its view on first use, caches it, and passes it to showFooter,
 * which swaps the container's child only when a different view is asked for. Taps on the error
 * view go to FooterRetryListener.onRetry. hide empties the container but keeps the footer and the
 * cached views, so later show calls reuse them.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.meipaimv.community.R;
import com.renvozo.support.widget.RecyclerListView;

/**
 * list列表的底部footer
 */
public class CommentFooterView {
    private final Context context;
    private final RecyclerListView listView;

    private final FooterRetryListener listener;

    /**
     * The only view ever registered as the footer. It stays attached for this object's life, and
     * only its children change.
     */
    private final RelativeLayout container;

    /**
     * The cached view now inside the container, or null when the container is empty. showFooter
     * and hide keep this field in step with the container's children.
     */
    private View currentView;
    //底部的视图
    private View loadingView;
    private View noMoreView;
    private View errorView;

    public CommentFooterView(@NonNull Context context, @NonNull RecyclerListView recyclerListView, @NonNull FooterRetryListener listener) {
        this.context = context;
        this.listView = recyclerListView;
        RelativeLayout layout = new RelativeLayout(context);
        this.container = layout;
        this.listener = listener;

        // The footer is added once here, so later state changes only touch the container's
        // children, never the list's footer setup.
        recyclerListView.addFooterView(this.container);
    }

    /**
     * 显示footer
     *
     * @param view
     */
    private void showFooter(@NonNull View view) {
        // Asking for the view that is already shown does nothing, so calling showLoading twice in
        // a row does not re-add the view.
        if (currentView == null || currentView != view) {
            if (currentView != null) {
                // The old view must be detached before it can be added again on a later switch,
                // because Android refuses to add a view that already has a parent.
                container.removeAllViews();
            }

            currentView = view;
            RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(currentView, contentLp);
        }
    }

    /**
     * 显示加载中view
     */
    public void showLoading() {
        if (loadingView == null) {
            // Inflating against the list with attachToRoot false resolves the layout parameters
            // without attaching the view. showFooter attaches it to the container with its own
            // centred parameters.
            loadingView = LayoutInflater.from(context)
                    .inflate(R.layout.media_detail2_comment_footer_loading, listView, false);
        }
        showFooter(loadingView);
    }

    public void showNoMore() {
        if (noMoreView == null) {
            noMoreView = LayoutInflater.from(context)
                    .inflate(R.layout.media_detail2_comment_footer_no_more, listView, false);
        }
        showFooter(noMoreView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = LayoutInflater.from(context)
                    .inflate(R.layout.media_detail2_comment_footer_error, listView, false);
            // The retry listener is set only once, at inflation, because the same cached error
            // view is reused on every showError.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetry();
                }
            });
        }
        showFooter(errorView);
    }

    public void hide() {
        // When nothing is shown this is a no-op. Clearing currentView makes the next show call add
        // its view again, even if it is the same one as before.
        if (currentView != null) {
            container.removeAllViews();
            currentView = null;
        }
    }


    public interface FooterRetryListener {
        void onRetry();
    }
}
