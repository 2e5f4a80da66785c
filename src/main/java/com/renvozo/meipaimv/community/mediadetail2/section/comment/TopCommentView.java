/*
 * Runs a comment panel found inside a parent view: a container, a title, a list, a load tip, a
 * footer bar and a close button. It creates the comment model through CommentPresenter.create with
 * an inline CommentView, then wires that model to a CommentListAdapter. The model's callbacks
 * shift data positions by the list's header count, switch between the list and the load tip, and
 * set the title from the comment count. Scrolling near the end and the footer retry both call
 * model.loadMore, while the load-tip retry calls model.refresh. Every callback except showToast
 * first checks that the activity is alive.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.presenter.CommentPresenter;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentFooterView;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentLoadTipView;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.support.widget.RecyclerListView;

import java.util.Locale;

class TopCommentView {

    @NonNull
    private final Activity activity;

    @NonNull
    private final CloseListener closeListener;

    private final LinearLayoutManager layoutManager;
    private final CommentListAdapter adapter;
    private final CommentFooterView commentBar;
    @NonNull
    private final CommentLoadTipView loadTipHelper;
    private final CommentCallbacks.CommentModel model;
    private final ConstraintLayout topCommentContainer;
    private final RecyclerListView listView;
    private final TextView titleView;

    TopCommentView(@NonNull Activity activity,
                   @NonNull Fragment fragment,
                   @NonNull View parent,
                   @NonNull MediaData mediaData,
                   int topMarginPx,
                   @NonNull CommentActionListener viewModel,
                   @NonNull CloseListener closeListener) {
        this.activity = activity;
        this.closeListener = closeListener;

        topCommentContainer = parent.findViewById(R.id.cl_media_detail_top_comment);
        titleView = parent.findViewById(R.id.tv_media_detail_top_comment_title);
        listView = parent.findViewById(R.id.rv_media_detail_top_comment_list);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topCommentContainer.getLayoutParams();
        params.topMargin = topMarginPx;

        // The adapter constructor takes the model directly, so the model must be created before
        // the adapter.
        model = createModel(mediaData);

        //加载提示
        loadTipHelper = new CommentLoadTipView(activity,
                (RelativeLayout) parent.findViewById(R.id.rl_media_detail_comment_load_tip),
                new CommentLoadTipView.LoadTipRetryListener() {
                    @Override
                    public void onRetry() {
                        // Retrying from the load tip reloads the list from the start rather than
                        // fetching the next page.
                        model.refresh();
                    }
                });

        //列表
        layoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(layoutManager);
        // With no item animator, insert, remove and change notifications take effect without
        // animation.
        listView.setItemAnimator(null);

        adapter = new CommentListAdapter(activity, fragment, mediaData, listView, model, viewModel);

        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This runs on every scroll event while the end of the list is in view, so
                // loadMore can be requested many times in a row.
                if (MediaDetailChecks.isNearLastItem(layoutManager, model.getItemCount())) {
                    model.loadMore();
                }
            }
        });

        //状态栏
        commentBar = new CommentFooterView(activity, listView, new CommentFooterView.FooterRetryListener() {
            @Override
            public void onRetry() {
                // The footer retry is ignored once the activity is no longer alive.
                if (ActivityUtils.isAlive(TopCommentView.this.activity)) {
                    model.loadMore();
                }
            }
        });

        //关闭按钮
        parent.findViewById(R.id.vg_media_detail_comment_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only notifies the listener; hiding the panel is left to the
                // caller.
                TopCommentView.this.closeListener.onClose();
            }
        });
    }

    private CommentCallbacks.CommentModel createModel(@NonNull MediaData mediaData) {
        return CommentPresenter.create(new CommentCallbacks.CommentView() {
            @Override
            public void onLoadingStarted() {
                // The list is made invisible while the load tip shows its loading state.
                if (ActivityUtils.isAlive(activity)) {
                    hideList();
                    loadTipHelper.showLoading();
                }
            }

            @Override
            public void onItemInserted(int position) {
                if (ActivityUtils.isAlive(activity)) {
                    // Model positions exclude header rows. For example, with one header, data
                    // position 0 becomes list position 1; that list position is then scrolled into
                    // view.
                    position += listView.getHeaderViewsCount();
                    adapter.notifyItemInserted(position);
                    listView.scrollToPosition(position);
                }
            }

            @Override
            public void onItemRangeInserted(int position, int itemCount) {
                if (ActivityUtils.isAlive(activity)) {
                    position += listView.getHeaderViewsCount();
                    adapter.notifyItemRangeInserted(position, itemCount);
                }
            }

            @Override
            public void showToast(String content) {
                UiHelper.showDefaultToast(content);
            }

            @Override
            public void setBarVisible(boolean visible) {
                if (ActivityUtils.isAlive(activity)) {
                    if (visible) {
                        commentBar.showLoading();
                    } else {
                        commentBar.hide();
                    }
                }
            }

            @Override
            public void onLoadResult(boolean isSuccess, boolean hasMoreData) {
                if (ActivityUtils.isAlive(activity)) {
                    // On success, the footer calls showError when more data remains and is hidden
                    // otherwise. On failure, the list is replaced by the load tip's error view,
                    // whose retry calls model.refresh.
                    if (isSuccess) {
                        if (hasMoreData) {
                            commentBar.showError();
                        } else {
                            commentBar.hide();
                        }
                    } else {
                        hideList();
                        loadTipHelper.showError();
                    }
                }
            }

            @Override
            public void onDataChanged() {
                if (ActivityUtils.isAlive(activity)) {
                    // After the adapter is refreshed, the list is hidden and the load tip's empty
                    // state is shown in its place.
                    adapter.notifyDataSetChanged();
                    hideList();
                    loadTipHelper.showEmpty();
                }
            }

            @Override
            public void onItemRemoved(int position) {
                if (ActivityUtils.isAlive(activity)) {
                    position += listView.getHeaderViewsCount();
                    adapter.notifyItemRemoved(position);
                }
            }

            @Override
            public void showLoadingBar() {
                if (ActivityUtils.isAlive(activity)) {
                    commentBar.showError();
                }
            }

            @Override
            public void onItemChanged(int position) {
                if (ActivityUtils.isAlive(activity)) {
                    position += listView.getHeaderViewsCount();
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void hideLoadingBar() {
                if (ActivityUtils.isAlive(activity)) {
                    commentBar.showNoMore();
                }
            }

            @Override
            public void onCountChanged(int count) {
                if (ActivityUtils.isAlive(activity)) {
                    // A count of 0 uses the plain comment title. Any other count is formatted by
                    // formatIntCount and inserted into the media_detail_comment_title format
                    // string using the default locale.
                    if (count == 0) {
                        titleView.setText(R.string.comment);
                    } else {
                        String format = String.format(
                                Locale.getDefault(),
                                activity.getResources().getString(R.string.media_detail_comment_title),
                                NumberFormatUtils.formatIntCount(count));

                        titleView.setText(format);
                    }
                }
            }

            @Override
            public void onLoadFinished() {
                if (ActivityUtils.isAlive(activity)) {
                    adapter.notifyDataSetChanged();
                    showList();
                    loadTipHelper.hide();
                    // The check runs right away after the list appears, so a page whose end is
                    // already in view can ask for the next page without waiting for the user to
                    // scroll.
                    if (MediaDetailChecks.isNearLastItem(layoutManager, model.getItemCount())) {
                        model.loadMore();
                    }
                }
            }

            @Override
            public void onDataRefreshed() {
                if (ActivityUtils.isAlive(activity)) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, mediaData);
    }

    private void hideList() {
        // INVISIBLE rather than GONE keeps the list's layout space while the load tip is shown.
        ViewUtils.setVisibilityIfChanged(listView, View.INVISIBLE);
    }

    private void showList() {
        ViewUtils.setVisibilityIfChanged(listView, View.VISIBLE);
    }

    CommentData getCommentById(long commentId) {
        return model.getCommentById(commentId);
    }

    //刷新评论
    public void refresh() {
        // The model is cleared and the list hidden before the new load starts, so old rows are not
        // visible while the refresh runs.
        model.clear();
        hideList();
        model.refresh();
    }

    public void loadMore() {
        // This public method maps to model.reload, not to model.loadMore, which the scroll and
        // footer paths use.
        model.reload();
    }

    //显示评论弹窗
    public void show() {
        ViewUtils.setVisibilityIfChanged(topCommentContainer, View.VISIBLE);
    }

    //隐藏评论弹窗
    public void hide() {
        ViewUtils.setVisibilityIfChanged(topCommentContainer, View.INVISIBLE);
    }


    /**
     * @return true 列表未填充或者滚动到顶
     */
    boolean isLoadTipShowing() {
        return loadTipHelper.isShowing() || ViewUtils.isListAtTop(listView);
    }

    /**
     * Called only from the close button's click handler.
     */
    public interface CloseListener {
        void onClose();
    }
}
