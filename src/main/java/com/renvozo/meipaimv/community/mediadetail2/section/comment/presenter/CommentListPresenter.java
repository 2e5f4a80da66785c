/*
 * Keeps the reply list for one root comment of a media item and keeps a view in step with it.
 * replaceComment loads the first page with the root comment at index 0 and its replies after it.
 * loadMore pages on, passing the last item's id as a cursor. Loader callbacks are posted onto a
 * main-looper handler and dropped unless the result's root still matches the current rootComment.
 * While registered on the default EventBus, main-thread subscribers apply added, failed, deleted
 * and liked comment events for the same media and notify the view by position.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.presenter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaCommentPair;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaDetailEvent;
import com.renvozo.meipaimv.community.mediadetail2.base.DataPool;
import com.renvozo.meipaimv.community.mediadetail2.base.ViewStateHolder;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.SubCommentContract;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.data.CommentLoader;
import com.renvozo.meipaimv.util.monitor.trace.TraceProxy;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 子评论回复列表Presenter
 */
public class CommentListPresenter implements SubCommentContract.CommentPresenter {
    /**
     * After a successful first load, index 0 holds the root comment and the replies follow, so
     * view positions count the root.
     */
    private final DataPool<CommentData> comments;
    /**
     * Bound to the main looper, so loader results are always applied on the main thread.
     */
    private final Handler handler;
    private final MediaData mediaData;
    private final SubCommentContract.CommentViewCallback view;
    /**
     * Keyed by the root comment's data id, so loadMore does not start while a load for the same
     * root is outstanding.
     */
    private final ViewStateHolder pendingRequests;
    private final CommentLoader loader;
    //当前展示回复列表的根评论
    private CommentData rootComment;
    /**
     * 需要定位到的子评论
     */
    private CommentData replyTarget;
    /**
     * Set when a page comes back empty. Together with hasMore it gates loadMore.
     */
    private boolean endReached = false;
    /**
     * 是否还有更多数据可加载
     */
    private boolean hasMore = false;

    /**
     * Private; callers go through create, which may wrap the instance.
     */
    private CommentListPresenter(@NonNull MediaData mediaData, @NonNull SubCommentContract.CommentViewCallback view) {
        this.mediaData = mediaData;
        this.view = view;
        comments = new DataPool<>();
        pendingRequests = new ViewStateHolder();
        loader = new CommentLoader(mediaData);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * When MediaDetailConfig.getDialogEnabled() is true, the caller gets a TraceProxy proxy rather
     * than this class. Callers should therefore rely only on the
     * SubCommentContract.CommentPresenter interface.
     */
    public static SubCommentContract.CommentPresenter create(@NonNull MediaData mediaData, @NonNull SubCommentContract.CommentViewCallback view) {
        SubCommentContract.CommentPresenter presenter = new CommentListPresenter(mediaData, view);
        if (MediaDetailConfig.getDialogEnabled()) {
            return (SubCommentContract.CommentPresenter) TraceProxy.createProxy(presenter);
        } else {
            return presenter;
        }
    }

    /**
     * Ignores events for other media, and all events while no root comment is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentAdd(MediaDetailEvent event) {
        if (mediaData.getDataId() == event.media.getDataId() && rootComment != null) {
            if (event.listener instanceof MediaDetailEvent.CommentEvent) {
                handleSubCommentAdded(((MediaDetailEvent.CommentEvent) event.listener).comment);
            } else if (event.listener instanceof MediaDetailEvent.CommentErrorEvent) {
                MediaDetailEvent.CommentErrorEvent errorEvent = (MediaDetailEvent.CommentErrorEvent) event.listener;
                handleSubCommentFailure(errorEvent.error, errorEvent.comment);
            }
        }
    }


    /**
     * 子评论添加成功
     *
     * @param comment
     */
    private void handleSubCommentAdded(@NonNull CommentData comment) {
        // Acts only on sub-comments whose top comment is the current root, and only once the list
        // holds data. The root's bean is replaced with the event's top-comment bean. A sham
        // comment is inserted at index 1, just after the root, so the newest reply shows first. A
        // non-sham comment replaces the item with the same sham UUID. If no item matches, nothing
        // changes.
        if (rootComment != null && comment.isSubComment() && comment.getTopCommentData() != null && rootComment.getDataId() == comment.getTopCommentData().getDataId()) {
            if (!comments.isEmpty()) {
                CommentData topCommentData = comment.getTopCommentData();
                rootComment.setCommentBean(topCommentData.getCommentBean());
                if (comment.getCommentBean().isSham()) {//增加评论
                    comments.add(1, comment);//新增回复插入到根评论之后
                    view.onItemInserted(1);
                } else {//更新评论
                    if (comment.getCommentBean().getShamUUID() != null) {
                        List<CommentData> commentList = comments.getList();
                        for (int i = 0; i < commentList.size(); i++) {
                            if (comment.getCommentBean().getShamUUID().equals(commentList.get(i).getCommentBean().getShamUUID())) {
                                comments.set(i, comment);
                                view.onItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the error bean's message, then the exception's errorType, and shows nothing when
     * both are null.
     */
    private void showError(@NonNull ErrorData errorData) {
        if (errorData.getErrorBean() != null) {
            view.onToast(errorData.getErrorBean().getError());
        } else if (errorData.getException() != null) {
            view.onToast(errorData.getException().errorType);
        }
    }

    /**
     * Finds the placeholder by sham UUID. Without an error bean, meaning only an exception, the
     * item stays and its submit state is changed. With an error bean, the item is removed. When no
     * UUID matches, nothing happens.
     */
    private void handleSubCommentFailure(ErrorData errorData, CommentData comment) {
        if (rootComment != null && comment.isSubComment() && comment.getTopCommentData() != null && rootComment.getDataId() == comment.getTopCommentData().getDataId()) {//根评论id一致
            if (!comments.isEmpty()) {//数据不为空
                if (comment.getCommentBean().getShamUUID() != null) {
                    List<CommentData> commentList = comments.getList();
                    int index = -1;
                    for (int i = 0; i < commentList.size(); i++) {
                        if (comment.getCommentBean().getShamUUID().equals(commentList.get(i).getCommentBean().getShamUUID())) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        if (errorData.getErrorBean() == null) {//标记为发送失败
                            commentList.get(index).getCommentBean().setSubmitState(2);
                            view.onItemChanged(index);
                        } else {
                            commentList.remove(index);//从列表中移除
                            view.onItemRemoved(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deleting the root clears the list but leaves rootComment set. Deleting a reply first
     * refreshes the root's bean, then removes the reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentDelete(MediaCommentEvent event) {
        if (mediaData.getDataId() == event.media.getDataId() && rootComment != null) {
            CommentData comment = event.comment;
            if (comment.getDataId() == rootComment.getDataId()) {
                //删除根评论，列表作为一个整体从页面消失
                clearComments();
            } else if (comment.isSubComment() && event.comment.getTopCommentData() != null && event.comment.getTopCommentData().getDataId() == rootComment.getDataId()) {
                //删除子评论，更新根评论信息，将子评论从列表中移除
                rootComment.setCommentBean(event.comment.getTopCommentData().getCommentBean());
                removeCommentItem(event.comment);
            }
        }
    }

    /**
     * 移除列表中的指定评论
     *
     * @param comment
     */
    private void removeCommentItem(@NonNull CommentData comment) {
        // removeById returns -1 when the id is not in the list; in that case the view is not
        // notified.
        int index = comments.removeById(comment.getDataId());
        if (index != -1) {
            view.onItemRemoved(index);
        }
    }

    /**
     * 判断是否为对应的根评论
     *
     * @return
     */
    private boolean isRootComment(CommentData comment) {
        // Used by the loader callbacks to drop results that belong to a root that has since been
        // replaced or cleared.
        return rootComment != null && rootComment.getDataId() == comment.getDataId();
    }

    /**
     * 清空列表
     */
    private void clearComments() {
        comments.clear();
        view.onDataRefreshed();
    }

    /**
     * A like on the root notifies only position 0. For a reply, the loop does not break, so every
     * item with that id gets the new bean and a change notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEventCommentLike(MediaCommentPair actionPair) {
        if (mediaData.getDataId() == actionPair.media.getDataId() && rootComment != null) {
            CommentData commentData = actionPair.comment;
            if (rootComment.getDataId() == commentData.getDataId()) {//点赞操作针对根评论
                view.onItemChanged(0);
            } else if (commentData.isSubComment() && commentData.getTopCommentData() != null && commentData.getTopCommentData().getDataId() == rootComment.getDataId()) {//根评论一致
                List<CommentData> commentList = comments.getList();
                for (int i = 0; i < commentList.size(); i++) {
                    CommentData target = comments.get(i);
                    if (target.getDataId() == commentData.getDataId()) {
                        target.setCommentBean(commentData.getCommentBean());
                        view.onItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public CommentData getCommentAt(int index) {
        return comments.get(index);
    }

    @Override
    public CommentData getCommentById(long commentId) {
        return comments.getById(commentId);
    }

    /**
     * Reloads using the last root and reply target. It does nothing before replaceComment has run,
     * or after refresh.
     */
    @Override
    public void loadFirstPage() {
        if (rootComment != null) {
            replaceComment(rootComment, replyTarget);
        }
    }

    /**
     * 跳转替换评论项回复列表页面
     *
     * @param rootComment 根评论
     * @param selected    已选中的子评论
     */
    @Override
    public void replaceComment(@NonNull final CommentData rootComment, @Nullable CommentData selected) {
        // The fields are set before the request, so a later replaceComment makes the callbacks of
        // this request fail isRootComment and drop their results. The paging flags are reset for
        // the new root, and cursor 0 asks for the first page.
        this.replyTarget = selected;
        this.rootComment = rootComment;//rootFeedComment改变，则重新请求
        pendingRequests.markRequesting(rootComment.getDataId());
        view.onLoadEnd();
        endReached = false;
        hasMore = false;
        loader.load(rootComment, 0, new CommentLoader.CommentLoadCallback() {
            @Override
            public void onSuccess(@NonNull final CommentData rootComment, @NonNull final List<CommentData> comments) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingRequests.markFinished(rootComment.getDataId());
                        if (isRootComment(rootComment)) {
                            // A full page of 20 or more replies sets hasMore, so 20 enables
                            // loadMore while 19 does not.
                            if (comments.size() < 20) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            view.onLoadingChanged(hasMore);
                            CommentListPresenter.this.comments.clear();
                            // Putting the root at index 0 is why handleSubCommentAdded inserts new
                            // replies at index 1.
                            CommentListPresenter.this.comments.add(rootComment);//RootFeedComment作为第一项回复显示
                            CommentListPresenter.this.comments.addAll(comments);
                            int position;//需要定位到的位置
                            if (CommentListPresenter.this.replyTarget == null) {
                                position = 0;
                            } else {
                                // The scroll position is the reply target's index, counting the
                                // root, or 0 when there is no target or it is absent. For example,
                                // a target that is the third reply gives position 3.
                                position = CommentListPresenter.this.comments.indexOfId(CommentListPresenter.this.replyTarget.getDataId());
                            }
                            if (position == -1) {
                                position = 0;
                            }
                            view.onItemsLoaded(position);
                            // An empty first page marks the end at once, so loadMore will not
                            // request again.
                            if (comments.isEmpty()) {
                                endReached = true;
                                view.onLoadMoreStart();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(@NonNull final ErrorData errorData) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the rootComment parameter captured by this call. The error is
                        // toasted even when this root is no longer current.
                        pendingRequests.markFinished(rootComment.getDataId());
                        if (isRootComment(rootComment)) {
                            view.onLoadStart();
                        }
                        showError(errorData);
                    }
                });
            }
        });
    }

    /**
     * With rootComment null, events, loadMore and loadFirstPage all do nothing until
     * replaceComment runs.
     */
    @Override
    public void refresh() {
        rootComment = null;
        comments.clear();
        view.onDataSetChanged();
    }

    @Override
    public void loadMore() {
        // Pages only after a first load that returned a full page, and until an empty page
        // arrives.
        if (rootComment != null && hasMore && !endReached) {
            if (!pendingRequests.isRequesting(rootComment.getDataId())) {
                pendingRequests.markRequesting(rootComment.getDataId());
                // The cursor is the last item's id. For [root, r1, r2] it is r2's id, and with
                // only the root present it is the root's id.
                long comment_id = 0;
                if (comments.size() > 0) {
                    CommentData lastComment = comments.get(comments.size() - 1);
                    comment_id = lastComment == null ? 0 : lastComment.getDataId();
                }
                // Captured because onFailure receives no root argument and the rootComment field
                // may change before the callback runs.
                final CommentData requestRoot = rootComment;
                view.onLoadingChanged(true);
                loader.load(rootComment, comment_id, new CommentLoader.CommentLoadCallback() {
                    @Override
                    public void onSuccess(@NonNull final CommentData rootComment, @NonNull final List<CommentData> comments) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pendingRequests.markFinished(rootComment.getDataId());
                                if (isRootComment(rootComment)) {
                                    int preSize = CommentListPresenter.this.comments.size();
                                    CommentListPresenter.this.comments.addAll(comments);
                                    // New rows start at the old size. For example, 21 existing
                                    // items plus 20 new ones notify positions 21 to 40. hasMore is
                                    // not re-evaluated, so paging continues until a page comes
                                    // back empty.
                                    view.onItemRangeInserted(preSize, comments.size());
                                    if (comments.size() == 0) {//没有额外的数据返回了
                                        endReached = true;
                                        view.onLoadMoreStart();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull final ErrorData errorData) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the mark for the root that made this request, not the
                                // current one.
                                pendingRequests.markFinished(requestRoot.getDataId());
                                if (isRootComment(requestRoot)) {
                                    view.onRefreshStart();
                                }
                                showError(errorData);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Subscribers receive no events until this is called.
     */
    @Override
    public void register() {
        // The @Subscribe methods receive nothing before this call. Registering twice without
        // unregister in between makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        // Removes posted loader results first, so no view callback runs after unregister.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public CommentData getPendingComment() {
        // Returns the rootComment field, which is null after refresh or before the first
        // replaceComment.
        return rootComment;
    }

    @Override
    public CommentData getRootComment() {
        // Returns the replyTarget passed to the last replaceComment, which may be null.
        return replyTarget;
    }

    @Override
    public int getCount() {
        // The count includes the root comment at index 0.
        return comments.size();
    }
}
