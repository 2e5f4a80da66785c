/*
 * Runs the second-level comment screen: a list of replies under one comment, placed distanceToTop
 * below the top of its parent, with a tip view for the first page and a footer for paging. The
 * presenter from CommentListPresenter.create() holds the data and drives the views through the
 * callback built in createPresenter(), and the adapter reads items back from that same presenter.
 * showReply() makes the section visible and hands the pending and root comments to the presenter.
 * hideSection() or the back button leaves the section. register() and unregister() pass straight
 * through to the presenter.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.presenter.CommentListPresenter;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentFooterView;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentLoadTipView;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.support.widget.RecyclerListView;

class SubCommentSection {

    @NonNull
    private final Context             context;
    @NonNull
    private final MediaData           mediaData;
    @NonNull
    private final CommentLoadTipView  loadTipController;
    @NonNull
    private final CommentFooterView   loadMoreController;
    @NonNull
    private final Fragment            fragment;
    @NonNull
    private final View                sectionView;
    @NonNull
    private final SectionCloseListener sectionListener;
    @NonNull
    private final SubCommentAdapter    adapter;

    private final SubCommentContract.CommentPresenter presenter;
    private final RecyclerListView recyclerView;
    private final LinearLayoutManager layoutManager;

    SubCommentSection(@NonNull Activity activity,
                      @NonNull Fragment fragment,
                      @NonNull View rootView,
                      @NonNull MediaData mediaData,
                      int distanceToTop,
                      @NonNull CommentActionListener actionListener,
                      @NonNull SectionCloseListener sectionListener) {
        context = activity;
        this.fragment = fragment;
        this.mediaData = mediaData;
        this.sectionListener = sectionListener;
        sectionView = rootView.findViewById(R.id.cl_media_detail_sub_comment);
        recyclerView = (RecyclerListView) rootView.findViewById(R.id.rv_media_detail_sub_comment_list);

        ((ViewGroup.MarginLayoutParams) sectionView.getLayoutParams()).topMargin = distanceToTop;

        // The listener is created before presenter is assigned, so it reads the field through
        // SubCommentSection.this when clicked. The presenter is refreshed first, and then the
        // close listener is told; onDataRefreshed() below also calls onSectionClose().
        rootView.findViewById(R.id.vg_media_detail_comment_sub_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubCommentSection.this.presenter.refresh();
                SubCommentSection.this.sectionListener.onSectionClose();
            }
        });

        presenter = createPresenter();

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, insert, change and remove notifications redraw rows at once.
        recyclerView.setItemAnimator(null);

        adapter = new SubCommentAdapter(activity, this.fragment, this.mediaData, recyclerView, presenter, actionListener);
        recyclerView.setAdapter(adapter);

        // On every scroll, MediaDetailChecks compares the layout's visible items with the
        // presenter's count, and loadMore() is called when it reports the end is near.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (MediaDetailChecks.isNearLastItem(layoutManager, presenter.getCount())) {
                    presenter.loadMore();
                }
            }
        });

        // The tip's retry reloads the first page, while the footer's retry below loads the next
        // page only if the activity is alive.
        loadTipController = new CommentLoadTipView(context,
                (RelativeLayout) rootView.findViewById(R.id.rl_media_detail_sub_comment_load_tip),
                new CommentLoadTipView.LoadTipRetryListener() {
                    @Override
                    public void onRetry() {
                        presenter.loadFirstPage();
                    }
                });

        loadMoreController = new CommentFooterView(context, recyclerView, new CommentFooterView.FooterRetryListener() {
            @Override
            public void onRetry() {
                if (ActivityUtils.isActivityAlive(context)) {
                    presenter.loadMore();
                }
            }
        });
    }

    private SubCommentContract.CommentPresenter createPresenter() {
        // Every callback except onToast checks isAlive() first, so no view is touched after the
        // activity is gone or before the adapter exists.
        return CommentListPresenter.create(mediaData, new SubCommentContract.CommentViewCallback() {
            @Override
            public void onLoadStart() {
                if (isAlive()) {
                    hideList();
                    loadTipController.showError();
                }
            }

            @Override
            public void onItemsLoaded(int position) {
                if (isAlive()) {
                    loadTipController.hide();
                    showList();
                    adapter.setPendingPosition(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (isAlive()) {
                    adapter.notifyItemRangeInserted(positionStart, itemCount);
                }
            }

            @Override
            public void onToast(String toast) {
                UiHelper.showDefaultToast(toast);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (isAlive()) {
                    if (isLoading) {
                        loadMoreController.showLoading();
                    } else {
                        loadMoreController.hide();
                    }
                }
            }

            @Override
            public void onRefreshStart() {
                if (isAlive()) {
                    loadMoreController.showError();
                }
            }

            @Override
            public void onItemInserted(int position) {
                if (isAlive()) {
                    adapter.notifyItemInserted(position);
                    recyclerView.scrollToPosition(position);
                }
            }

            @Override
            public void onLoadEnd() {
                if (isAlive()) {
                    loadTipController.showLoading();
                    hideList();
                }
            }

            @Override
            public void onItemRemoved(int position) {
                if (isAlive()) {
                    adapter.notifyItemRemoved(position);
                }
            }

            @Override
            public void onLoadMoreStart() {
                if (isAlive()) {
                    loadMoreController.showNoMore();
                }
            }

            @Override
            public void onItemChanged(int position) {
                if (isAlive()) {
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onDataSetChanged() {
                if (isAlive()) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDataRefreshed() {
                if (isAlive()) {
                    adapter.notifyDataSetChanged();
                    sectionListener.onSectionClose();
                }
            }
        });
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void hideList() {
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * adapter != null covers callbacks made while the constructor runs: the presenter is created
     * before the adapter field is assigned, and until then the field reads null.
     */
    private boolean isAlive() {
        return ActivityUtils.isActivityAlive(context) && adapter != null;
    }

    CommentData getCommentById(long commentId) {
        return presenter.getCommentById(commentId);
    }

    public void register() {
        presenter.register();
    }

    /**
     * 跳转到子评论界面，并进行评论回复
     */
    public void showReply(@NonNull CommentData pendingComment, @NonNull CommentData replyComment) {
        // Visibility changes only if it differs; the presenter then loads the reply thread for the
        // pending comment.
        ViewUtils.setVisibilityIfChanged(sectionView, View.VISIBLE);
        presenter.replaceComment(pendingComment, replyComment);
    }

    public void unregister() {
        presenter.unregister();
    }

    /**
     * 隐藏二级评论界面
     */
    public void hideSection() {
        // Uses INVISIBLE rather than GONE, so the section keeps its space in the layout.
        if (sectionView.getVisibility() == View.VISIBLE) {
            sectionView.setVisibility(View.INVISIBLE);
        }
    }

    public interface SectionCloseListener {
        void onSectionClose();
    }


    CommentData getRootComment() {
        return presenter.getPendingComment();
    }

    /**
     * Returns true while the load tip is visible or while ViewUtils.isListAtTop() reports the list
     * at its top.
     */
    boolean hasMore() {
        return loadTipController.isShowing() || ViewUtils.isListAtTop(recyclerView);
    }

}
