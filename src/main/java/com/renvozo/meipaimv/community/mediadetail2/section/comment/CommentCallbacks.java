/*
 * Declares the two main-thread contracts that split comment loading from its display. CommentModel
 * loads and holds comment entries and serves them by position or by id, while CommentView receives
 * loading state, comment counts and item-level change notices. TopCommentView pairs them: it
 * passes its own CommentView to CommentPresenter.create and keeps the CommentModel that comes
 * back.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.support.annotation.MainThread;

import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.util.performance.trace.TraceMethod;

public interface CommentCallbacks {

    /**
     * Loading is requested through refresh, loadMore, clear and reload, and CommentListAdapter
     * reads its rows only through getItemCount and getComment.
     */
    interface CommentModel {
        @TraceMethod
        @MainThread
        void refresh();

        @TraceMethod
        @MainThread
        void loadMore();

        @TraceMethod
        @MainThread
        void clear();

        @TraceMethod
        @MainThread
        void reload();

        @MainThread
        CommentData getComment(int position);

        @MainThread
        CommentData getCommentById(long commentId);

        @MainThread
        int getItemCount();
    }

    /**
     * Positions passed to the item callbacks count data entries only, and TopCommentView adds the
     * list's header count before it notifies its adapter.
     */
    interface CommentView {
        @MainThread
        void showToast(String content);

        @TraceMethod
        @MainThread
        void setBarVisible(boolean visible);

        @MainThread
        void onLoadingStarted();

        @TraceMethod
        @MainThread
        void onLoadFinished();

        @TraceMethod
        @MainThread
        void onLoadResult(boolean isSuccess, boolean hasMoreData);

        @TraceMethod
        @MainThread
        void onDataChanged();

        @TraceMethod
        @MainThread
        void onDataRefreshed();

        @MainThread
        void onCountChanged(int count);

        @TraceMethod
        @MainThread
        void onItemInserted(int position);

        @TraceMethod
        @MainThread
        void onItemChanged(int position);

        @TraceMethod
        @MainThread
        void onItemRemoved(int position);

        @TraceMethod
        @MainThread
        void onItemRangeInserted(int position, int itemCount);

        @TraceMethod
        @MainThread
        void showLoadingBar();

        @TraceMethod
        @MainThread
        void hideLoadingBar();
    }

}
