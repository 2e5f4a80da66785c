/*
 * Supplies the rows of the sub-comment list. Basic position 0 is the top comment row and every
 * later position is a normal reply row, with all data read from the presenter by position. View
 * holders are built per type, each with a list of item binders. Creation and binding are timed
 * through a TraceLogger when MediaDetailConfig.getDialogEnabled() is on. setPendingPosition()
 * marks one position whose next bind shows the pending-reply state, and that bind clears the mark.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentViewHolder;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item.BottomDividerHolder;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item.CommentItemBinder;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item.PendingReplyHolder;
import com.renvozo.meipaimv.util.monitor.trace.TraceLogger;
import com.renvozo.support.widget.BaseRecyclerAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

class SubCommentAdapter extends BaseRecyclerAdapter {
    @NonNull
    private final Activity activity;
    @NonNull
    private final Fragment fragment;
    @NonNull
    private final MediaData mediaData;
    @NonNull
    private final SubCommentContract.CommentPresenter itemListener;
    @NonNull
    private final CommentActionListener viewModel;

    private final LayoutInflater inflater;
    /**
     * -1 means no row is pending. SubCommentSection sets it when items load, and the first bind of
     * that position uses it up.
     */
    private       int            pendingPosition = -1;
    private final TraceLogger    tracer;

    SubCommentAdapter(@NonNull Activity activity,
                      @NonNull Fragment fragment,
                      @NonNull MediaData mediaData,
                      @NonNull RecyclerListView listView,
                      @NonNull SubCommentContract.CommentPresenter itemListener,
                      @NonNull CommentActionListener viewModel) {
        super(listView);
        this.activity = activity;
        this.fragment = fragment;
        this.mediaData = mediaData;
        this.itemListener = itemListener;
        // The tracer exists only while the config flag is on and is null otherwise; both traced
        // paths check for null before using it.
        if (MediaDetailConfig.getDialogEnabled()) {
            tracer = new TraceLogger("TopCommentListAdapter", 20L);
        } else {
            tracer = null;
        }
        this.viewModel = viewModel;
        inflater = LayoutInflater.from(activity);
    }

    void setPendingPosition(int position) {
        this.pendingPosition = position;
    }

    @Override
    protected int getBasicItemType(int position) {
        if (position == 0) {
            return 1;// 顶部回复
        } else {
            return 2;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return createBasicViewHolder(parent, viewType);
    }

    protected CommentViewHolder createBasicViewHolder(ViewGroup parent, int viewType) {
        if (tracer != null) {
            tracer.startTrace("onCreateBasicItemViewHolder");
            CommentViewHolder holder = buildViewHolder(parent, viewType);
            tracer.endTrace("onCreateBasicItemViewHolder");
            return holder;
        } else {
            return buildViewHolder(parent, viewType);
        }
    }

    /**
     * Top rows get no binders. A normal row gets a PendingReplyHolder only if the presenter has a
     * root comment when the holder is created, plus a BottomDividerHolder that is given this
     * adapter. The check runs at creation, not at bind, so recycled holders keep whatever binders
     * they were built with.
     */
    private CommentViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        List<CommentItemBinder> actionListeners = new ArrayList<>();
        View itemView;
        switch (viewType) {
            case 1:
                itemView = inflater.inflate(R.layout.media_detail2_sub_comment_top_item, parent, false);
                break;
            default:
                itemView = inflater.inflate(R.layout.media_detail2_sub_comment_normal_item, parent, false);
                if (itemListener.getRootComment() != null) {
                    actionListeners.add(new PendingReplyHolder(itemView));
                }
                actionListeners.add(new BottomDividerHolder(itemView, this));
                break;
        }
        return new CommentViewHolder(activity, fragment, mediaData, itemView, viewModel, actionListeners);
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int basicPosition) {
        CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
        bindBasicItemView(commentViewHolder, basicPosition);
    }

    protected void bindBasicItemView(CommentViewHolder holder, int basicPosition) {
        if (tracer != null) {
            tracer.startTrace("onBindBasicItemView");
            bindPendingHolder(holder, basicPosition);
            tracer.endTrace("onBindBasicItemView");
        } else {
            bindPendingHolder(holder, basicPosition);
        }
    }

    /**
     * Binds the presenter's comment for this position. If it is the pending position, the mark is
     * reset to -1 before the first PendingReplyHolder shows its pending state. With pending 3, for
     * example, the first bind of 3 shows the state, and a later rebind of 3 does not. A holder
     * without that binder still clears the mark.
     */
    private void bindPendingHolder(CommentViewHolder holder, int basicPosition) {
        CommentData commentData = itemListener.getCommentAt(basicPosition);
        holder.bind(basicPosition, commentData);

        if (pendingPosition == basicPosition) {
            pendingPosition = -1;
            for (CommentItemBinder listener : holder.getCallbacks()) {
                if (listener instanceof PendingReplyHolder) {
                    ((PendingReplyHolder)listener).showPending();
                    break;
                }
            }
        }
    }

    @Override
    public int getBasicItemCount() {
        return itemListener.getCount();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder)holder).notifyRecycled();
        }
    }
}
