/*
 * Shows one media item's comment list and keeps it current. refresh fetches the first page through
 * the data source, which may deliver a cached list and then a network list on worker threads.
 * loadMore appends older pages using the last item's id as the cursor. Event bus handlers apply
 * locally sent, failed, deleted and liked comments to the same in-memory pool. Every list change
 * and view callback runs on the main-thread handler, so the pool, the paging flags and the loading
 * state are touched from one thread only.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.presenter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail2.base.DataPool;
import com.renvozo.meipaimv.community.mediadetail2.base.ViewStateHolder;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaCommentPair;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaDetailEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaEvent;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.CommentCallbacks;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.data.CommentDataSource;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentPresenter implements CommentCallbacks.CommentModel {

    private final MediaData mediaData;
    private final CommentDataSource dataSource;
    private final CommentCallbacks.CommentView view;
    private final DataPool<CommentData> commentList;
    private final ViewStateHolder loadingState;
    private final Handler handler;
    /**
     * Set just before each first-page load; the success and error paths measure from it to decide
     * how long to hold the loading view.
     */
    private long loadStartTime;
    /**
     * Set only by loadMore when a page comes back empty; refresh clears it, so paging stays off
     * until the next refresh.
     */
    private boolean noMoreData = false;
    /**
     * Set from the size of the newest-comments section of the first page, or cleared when the
     * first load fails with nothing shown; loadMore needs it true.
     */
    private boolean hasMore = true;

    private CommentPresenter(@NonNull CommentCallbacks.CommentView view, @NonNull MediaData mediaData) {
        this.view = view;
        this.mediaData = mediaData;
        this.dataSource = new CommentDataSource(mediaData);
        this.commentList = new DataPool<>();
        this.loadingState = new ViewStateHolder();
        // Bound to the main looper so results posted from worker-thread callbacks reach the pool
        // and the view on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static CommentCallbacks.CommentModel create(@NonNull CommentCallbacks.CommentView view, @NonNull MediaData data) {
        return new CommentPresenter(view, data);
    }

    @Override
    public CommentData getComment(int position) {
        return commentList.get(position);
    }

    @Override
    public CommentData getCommentById(long dataId) {
        return commentList.getById(dataId);
    }

    /**
     * Resets both paging flags and starts a first-page load from id 0. The loading view is shown
     * only after 400 ms, and only if the load is still running and nothing is listed, so a fast
     * result never flashes it.
     */
    @Override
    @MainThread
    public void refresh() {
        this.noMoreData = false;
        this.hasMore = true;
        loadingState.startLoading();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingState.isLoading() && commentList.isEmpty()) {
                    view.onLoadingStarted();
                }
                updateCommentCount();
            }
        }, 400);
        loadStartTime = System.currentTimeMillis();
        // The cache result and the network result both go through onCommentsLoaded; the boolean
        // tells it whether to stop the loading state.
        dataSource.load(0, new CommentDataSource.LoadCallback() {
            @Override
            @WorkerThread
            public void onCacheLoaded(@NonNull final List<CommentData> list) {
                onCommentsLoaded(list, true);
            }

            @Override
            @WorkerThread
            public void onLoaded(@NonNull final List<CommentData> list) {
                onCommentsLoaded(list, false);
            }

            @Override
            @WorkerThread
            public void onError(@NonNull final ErrorData error) {
                // Same minimum-display rule as onCommentsLoaded: a failure after 100 ms waits
                // another 250 ms, and one after 300 ms or more is shown at once.
                long duration = System.currentTimeMillis() - loadStartTime;
                if (duration < 300) {
                    duration = 350 - duration;
                } else {
                    duration = 0;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list after a failure turns paging off; otherwise whatever is
                        // already shown stays, and paging keeps its previous flag.
                        if (commentList.isEmpty()) {
                            hasMore = false;
                            view.onLoadResult(false, false);
                        } else {
                            view.onLoadResult(true, hasMore);
                        }
                        loadingState.stopLoading();
                        showLoadError(error);
                    }
                }, duration);
            }
        });
    }

    /**
     * Entry point for a newly sent comment. Replies go into their parent's reply list, while
     * top-level comments go into the main list.
     */
    @MainThread
    public void addComment(@NonNull CommentData commentData) {
        if (commentData.isSubComment()) {
            addSubComment(commentData);
        } else {
            insertComment(commentData);
        }
    }

    @Override
    @MainThread
    public void loadMore() {
        // Returns at once while any load, first page or later page, is still marked as running, so
        // pages never overlap.
        if (loadingState.isLoading()) {
            return;
        }
        if(!noMoreData && hasMore) {
            // The oldest shown comment's id is the cursor for the next page. With an empty list,
            // get is asked for index -1 and nothing loads unless it returns a non-null item.
            CommentData last = commentList.get(commentList.size() - 1);
            if (last != null) {
                long beforeId = last.getDataId();
                loadingState.startLoading();
                view.setBarVisible(true);
                // Cached results are ignored for later pages; only the network result is used.
                dataSource.load(beforeId, new CommentDataSource.LoadCallback() {
                    @Override
                    public void onCacheLoaded(@NonNull List<CommentData> list) {
                    }

                    @Override
                    public void onLoaded(@NonNull final List<CommentData> list) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty page ends paging until the next refresh. A non-empty
                                // page is appended, and the view is told the range starting at the
                                // old size.
                                if (list.size() == 0) {
                                    noMoreData = true;
                                    view.hideLoadingBar();
                                } else {
                                    int index = commentList.size();
                                    commentList.addAll(list);
                                    view.onItemRangeInserted(index, list.size());
                                }
                                loadingState.stopLoading();
                            }
                        });

                    }

                    @Override
                    public void onError(@NonNull final ErrorData error) {
                        // On failure the loading bar stays visible so paging can be tried again.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingState.stopLoading();
                                view.showLoadingBar();
                                showLoadError(error);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * A server error is shown as a toast only when ErrorHandler has no processor registered for
     * it. Without a server error, the exception's errorType is shown. With neither, nothing is
     * shown.
     */
    private void showLoadError(@NonNull ErrorData error) {
        if (error.getErrorBean() != null) {
            if (!ErrorHandler.getInstance().hasProcessor(error.getErrorBean())) {
                view.showToast(error.getErrorBean().getError());
            }
        } else if (error.getException() != null) {
            view.showToast(error.getException().errorType);
        }
    }

    @Override
    public void clear() {
        EventBus.getDefault().register(this);
    }

    /**
     * Drops every pending delayed runnable, such as the loading view and minimum-display posts,
     * and stops event delivery.
     */
    @Override
    public void reload() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A failed reply is taken back out of its parent. A failed top-level comment is marked failed
     * or removed by handleSendError.
     */
    private void dispatchCommentError(ErrorData error, CommentData commentData) {
        if (commentData.isSubComment()) {
            removeSubComment(commentData);
        } else {
            handleSendError(error, commentData);
        }
    }

    /**
     * Works out the paging flag on the worker thread, then replaces the whole list on the main
     * thread. A cache result and a network result each replace what was there.
     */
    @WorkerThread
    private void onCommentsLoaded(@NonNull final List<CommentData> list, final boolean firstPage) {
        // The loop keeps the last item that is both a top new comment and marked first, so
        // firstIndex ends at the start of the newest section, or 0 if none is marked.
        int firstIndex = 0;
        //find the last item that starts the newest comments
        for (int i = 0; i < list.size(); i++) {
            CommentData data = list.get(i);
            if (data.isTopNewComment() && data.isFirst()) {
                firstIndex = i;
            }
        }
        final boolean pageHasMore;
        // For example, 25 items whose new section starts at 10 give 15 new items, fewer than 20,
        // so no further page is assumed.
        if (list.size() - firstIndex < 20) {
            pageHasMore = false;
        } else {
            pageHasMore = true;
        }
        long duration = System.currentTimeMillis() - loadStartTime;
        if (duration < 300) {
            duration = 350 - duration;
        } else {
            duration = 0;
        }
        //keep the loading view visible for a minimum time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hasMore = pageHasMore;
                // Only the network result ends the loading state; after a cache result, loadMore
                // stays blocked until the network answers.
                if (!firstPage) {
                    loadingState.stopLoading();
                }
                commentList.clear();
                if (list.isEmpty()) {
                    view.onDataChanged();
                } else {
                    commentList.addAll(list);
                    view.onLoadFinished();
                    view.setBarVisible(hasMore);
                }
            }
        }, duration);
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    /**
     * Places a sent comment at the head of the newest-comments section. If the list has items but
     * none marks that head, the comment is not added.
     */
    private void insertComment(@NonNull CommentData commentData) {
        if (commentList.isEmpty()) {
            commentData.setFirst(true);
            commentList.add(commentData);
            view.onLoadFinished();
        } else {
            // Keeps the last matching index, as onCommentsLoaded does.
            int topNewCommentIndex = -1;
            for (int i = 0; i < commentList.size(); i++) {
                CommentData data = commentList.get(i);
                if (data.isTopNewComment() && data.isFirst()) {
                    topNewCommentIndex = i;
                }
            }
            if (topNewCommentIndex != -1) {
                // A match means this is the server's version of an optimistic placeholder already
                // shown. The head marker moves to the new comment when there is no placeholder, or
                // when the placeholder itself was the head.
                int shamIndex = findShamCommentIndex(commentData);
                if (shamIndex == -1 || shamIndex == topNewCommentIndex) {
                    CommentData topDate = commentList.get(topNewCommentIndex);
                    topDate.setFirst(false);
                    view.onItemChanged(topNewCommentIndex);
                    commentData.setFirst(true);
                }
                // A placeholder is replaced in place; otherwise the comment is inserted before the
                // old head, which shifts it down by one.
                if (shamIndex >= 0) {
                    commentList.set(shamIndex, commentData);
                    view.onItemChanged(shamIndex);
                } else {
                    commentList.add(topNewCommentIndex, commentData);
                    view.onItemInserted(topNewCommentIndex);
                }
            }
        }
    }

    /**
     * With an exception, the comment's submit state is set to 2 and its row is redrawn. Without
     * one, the placeholder row is removed by its id.
     */
    private void handleSendError(ErrorData error, CommentData commentData) {
        int index = findShamCommentIndex(commentData);
        if (index >= 0) {
            if (error.getException() != null) {
                commentData.getCommentBean().setSubmitState(2);
                view.onItemChanged(index);
            } else {
                commentList.removeById(commentList.get(index).getDataId());
                view.onItemRemoved(index);
            }
        }
    }

    /**
     * Finds the first list item that is a placeholder with the same sham UUID. It returns -1 when
     * the comment has no bean or no UUID, and each listed item must have a bean.
     */
    private int findShamCommentIndex(@NonNull CommentData commentData) {
        if (commentData.getCommentBean() != null && commentData.getCommentBean().getShamUUID() != null) {
            List<CommentData> list = commentList.getList();
            for (int i = 0; i < list.size(); i++) {
                CommentData item = list.get(i);
                if (item.getCommentBean().isSham() && commentData.getCommentBean().getShamUUID().equals(item.getCommentBean().getShamUUID())) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    private void addSubComment(@NonNull CommentData commentData) {
        if (commentData.isSubComment() && commentData.getTopCommentData() != null && commentData.getCommentBean() != null) {
            CommentData topCommentData = commentData.getTopCommentData();
            CommentBean topComment = topCommentData.getCommentBean();
            // A placeholder reply is put in front of the parent's replies. A confirmed reply
            // either replaces its placeholder, leaving the count unchanged, or is prepended and
            // adds one to the count.
            if (commentData.getCommentBean().isSham()) {
                prependSubComment(commentData);
            } else {
                if (topComment != null) {
                    List<CommentBean> subList = topCommentData.getCommentBean().getSub_comment();
                    int shamIndex = findShamIndex(commentData.getCommentBean(), subList);
                    if (shamIndex >= 0) {
                        subList.set(shamIndex, commentData.getCommentBean());
                    } else {
                        subList.add(0, commentData.getCommentBean());
                        topComment.setSub_count((topComment.getSub_count() == null ? 0 : topComment.getSub_count()) + 1);
                    }
                }
            }
            //update top comment
            List<CommentData> commentList = this.commentList.getList();
            // Copies the parent's updated bean onto every listed row with the parent's id and
            // redraws each.
            for (int i = 0; i < commentList.size(); i++) {
                CommentData item = commentList.get(i);
                if (item.getDataId() == topCommentData.getDataId()) {
                    item.setCommentBean(topCommentData.getCommentBean());
                    view.onItemChanged(i);
                }
            }
        }
    }

    /**
     * Creates the reply list with count 1 when it is null or empty. Otherwise it prepends the
     * reply and adds one to the count, taking a null count as 0.
     */
    private void prependSubComment(@NonNull CommentData comment) {
        if (comment.getTopCommentData() != null && comment.getTopCommentData().getCommentBean() != null) {
            CommentData topCommentData = comment.getTopCommentData();
            CommentBean topComment = topCommentData.getCommentBean();
            if (topComment != null) {
                if (ViewUtils.isListEmpty(topComment.getSub_comment())) {
                    List<CommentBean> subComments = new ArrayList<>();
                    subComments.add(comment.getCommentBean());
                    topComment.setSub_comment(subComments);
                    topComment.setSub_count(1l);
                } else {
                    topComment.getSub_comment().add(0, comment.getCommentBean());
                    topComment.setSub_count((topComment.getSub_count() == null? 0 : topComment.getSub_count()) + 1);
                }
            }
        }
    }

    /**
     * Uses 0 when the media bean or its count is missing. The long count is narrowed with
     * intValue.
     */
    private void updateCommentCount() {
        int commentCount = 0;
        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean != null && mediaBean.getComment_count() != null) {
            commentCount = mediaBean.getComment_count().intValue();
        }
        view.onCountChanged(commentCount);
    }

    /**
     * Returns the first reply whose sham UUID equals the comment's, or -1 when the comment has no
     * UUID or the list is null.
     */
    private int findShamIndex(CommentBean comment, List<CommentBean> listData) {
        if (comment.getShamUUID() == null || listData == null) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < listData.size(); i++) {
            CommentBean item = listData.get(i);
            if (comment.getShamUUID().equals(item.getShamUUID())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Removes every row with the comment's id. An emptied list makes the view reload everything.
     */
    private void removeComment(CommentData comment) {
        List<CommentData> commentList = this.commentList.getList();
        Iterator<CommentData> iterator = commentList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getDataId() == comment.getDataId()) {
                iterator.remove();
            }
        }
        if (this.commentList.isEmpty()) {
            view.onDataChanged();
        } else {
            //mark the first hot comment and the first new comment again
            boolean findHotTop = false;
            // Sets the first flag on the first top hot comment and on the first top new comment,
            // then stops at that new comment. Flags already set are left as they are.
            for (int i = 0; i < commentList.size(); i++) {
                CommentData item = commentList.get(i);
                if (item.isTopHotComment() && !findHotTop) {
                    item.setFirst(true);
                    findHotTop = true;
                } else if (item.isTopNewComment()) {
                    item.setFirst(true);
                    break;
                }
            }
            view.onDataRefreshed();
        }
    }

    /**
     * A deleted reply only redraws its parent rows with the parent's bean carried by the event.
     */
    private void refreshTopComment(@NonNull CommentData subComment) {
        CommentData topCommentData = subComment.getTopCommentData();
        if (topCommentData != null) {
            List<CommentData> commentList = this.commentList.getList();
            for (int i = 0; i < commentList.size(); i++) {
                CommentData commentData = commentList.get(i);
                if (commentData.getDataId() == topCommentData.getDataId()) {
                    commentData.setCommentBean(topCommentData.getCommentBean());
                    view.onItemChanged(i);
                }
            }
        }
    }

    /**
     * Expects the comment to carry a parent with a bean. It removes the matching placeholder reply
     * and lowers the count, never below 0, then redraws the parent rows even when nothing was
     * removed.
     */
    private void removeSubComment(CommentData comment) {
        CommentData topComment = comment.getTopCommentData();
        List<CommentBean> subComment = topComment.getCommentBean().getSub_comment();
        int shamIndex = findShamIndex(comment.getCommentBean(), subComment);
        if (shamIndex >= 0) {
            CommentBean topCommentBean = topComment.getCommentBean();
            long oldCount = topCommentBean.getSub_count() == null ? 0 : topCommentBean.getSub_count();
            if (oldCount > 0) {
                topCommentBean.setSub_count(oldCount - 1);
            }
            subComment.remove(shamIndex);
        }
        List<CommentData> commentList = this.commentList.getList();
        for (int i = 0; i < commentList.size(); i++) {
            CommentData data = commentList.get(i);
            if (data.getDataId() == topComment.getDataId()) {
                view.onItemChanged(i);
            }
        }
    }

    /**
     * Like every handler below, it ignores events for other media and runs on the main thread, so
     * it shares the pool safely with the load callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentAdd(MediaDetailEvent event) {
        if (mediaData.getDataId() == event.media.getDataId()) {
            if (event.listener instanceof MediaDetailEvent.CommentEvent) {
                addComment(((MediaDetailEvent.CommentEvent) event.listener).comment);
            } else if (event.listener instanceof MediaDetailEvent.CommentErrorEvent) {
                MediaDetailEvent.CommentErrorEvent errorEvent = (MediaDetailEvent.CommentErrorEvent) event.listener;
                dispatchCommentError(errorEvent.error, errorEvent.comment);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentDelete(MediaCommentEvent event) {
        if (mediaData.getDataId() == event.media.getDataId()) {
            CommentData commentData = event.comment;
            if (commentData.isSubComment()) {
                refreshTopComment(commentData);
            } else {
                removeComment(commentData);
            }
        }
    }

    /**
     * Replaces the bean of every row with the liked comment's id, so like state and counts follow
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentLike(MediaCommentPair event) {
        if (mediaData.getDataId() == event.media.getDataId()) {
            CommentData updatedData = event.comment;
            List<CommentData> commentList = this.commentList.getList();
            for (int i = 0; i < commentList.size(); i++) {
                CommentData originalData = commentList.get(i);
                if (originalData.getDataId() == updatedData.getDataId()) {
                    originalData.setCommentBean(updatedData.getCommentBean());
                    view.onItemChanged(i);
                }
            }
        }
    }

    /**
     * Takes the event's media bean as the new source for the displayed comment count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSectionMediaDataUpdate(MediaEvent event) {
        if (mediaData.getDataId() == event.media.getDataId()) {
            mediaData.setMediaBean(event.media.getMediaBean());
            updateCommentCount();
        }
    }
}
