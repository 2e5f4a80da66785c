/*
 * Defines both sides of the sub-comment list. CommentPresenter owns the loaded comments and
 * paging, and the adapter reads from it by position. CommentViewCallback is how the presenter
 * reports load phases and list changes back to the view; each method is marked @MainThread.
 * Position arguments in the callbacks are adapter positions, the same as those given to
 * getCommentAt().
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.util.monitor.trace.TimeTrace;

public interface SubCommentContract {

    interface CommentPresenter {
        void loadFirstPage();

        void loadMore();

        void refresh();

        void unregister();

        int getCount();

        /**
         * @param position adapter 中的位置
         */
        CommentData getCommentAt(int position);

        /**
         * SubCommentSection.getCommentById() reads through this lookup by comment id.
         */
        CommentData getCommentById(long cid);

        /**
         * The adapter checks this for null when creating each normal row to decide whether that
         * row gets a pending-reply binder.
         */
        CommentData getRootComment();

        CommentData getPendingComment();

        /**
         * Called by SubCommentSection.showReply() with the comment being replied to and the
         * comment it hangs under; rootComment may be null.
         */
        void replaceComment(@NonNull CommentData pendingComment, @Nullable CommentData rootComment);

        void register();
    }

    interface CommentViewCallback {

        @TimeTrace
        @MainThread
        void onLoadStart();

        /**
         * SubCommentSection passes position to the adapter as the row to mark pending, then
         * rebinds every row.
         */
        @TimeTrace
        @MainThread
        void onItemsLoaded(int position);

        @TimeTrace
        @MainThread
        void onItemRangeInserted(int positionStart, int itemCount);

        @MainThread
        void onToast(String toast);

        @TimeTrace
        @MainThread
        void onLoadingChanged(boolean isLoading);

        @TimeTrace
        @MainThread
        void onRefreshStart();

        @TimeTrace
        @MainThread
        void onItemInserted(int position);

        @TimeTrace
        @MainThread
        void onLoadEnd();

        @TimeTrace
        @MainThread
        void onItemRemoved(int position);

        @TimeTrace
        @MainThread
        void onDataRefreshed();

        @TimeTrace
        @MainThread
        void onLoadMoreStart();

        @TimeTrace
        @MainThread
        void onItemChanged(int position);

        @TimeTrace
        @MainThread
        void onDataSetChanged();
    }
}
