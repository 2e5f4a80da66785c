/*
 * Feeds the comment model into a RecyclerListView and picks one of four row layouts for each
 * comment. getBasicItemType derives the type from two facts: whether the row shows a title (the
 * isFirst flag, cleared for a top comment at position 0) and whether it has sub-comments.
 * inflateHolder turns that type into a layout, a list of item binders and two constraint
 * adjustments. Binding fetches the CommentData by position again at bind time. When
 * MediaDetailConfig.getDialogEnabled() is true, holder creation and binding are timed through a
 * TraceLogger.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentViewHolder;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item.CommentItemBinder;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item.HotTitleHolder;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item.SubCommentsHolder;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item.TopDividerHolder;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.util.monitor.trace.TraceLogger;
import com.renvozo.support.widget.BaseRecyclerListAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

class CommentListAdapter extends BaseRecyclerListAdapter {

    /**
     * Value 16 marks a title row and value 1 marks sub-comments, so 17 combines both. Any other
     * value falls into inflateHolder's default branch as a plain comment.
     */
    private static final int TYPE_NORMAL_COMMENT = 0;
    private static final int TYPE_NORMAL_WITH_SUB = 1;
    private static final int TYPE_HOT_TITLE = 16;
    private static final int TYPE_HOT_TITLE_WITH_SUB = 17;

    @NonNull
    private final Activity activity;

    @NonNull
    private final Fragment fragment;

    @NonNull
    private final MediaData mediaData;

    @NonNull
    private final CommentCallbacks.CommentModel model;

    @NonNull
    private final CommentActionListener viewModel;

    @NonNull
    private final LayoutInflater inflater;

    /**
     * This is null unless the dialog config was enabled at construction, so every trace call
     * checks it first.
     */
    private final TraceLogger timer;

    CommentListAdapter(@NonNull Activity activity,
                       @NonNull Fragment fragment,
                       @NonNull MediaData mediaData,
                       @NonNull RecyclerListView recyclerView,
                       @NonNull CommentCallbacks.CommentModel model,
                       @NonNull CommentActionListener viewModel) {
        super(recyclerView);
        this.activity = activity;
        this.fragment = fragment;
        this.mediaData = mediaData;
        this.model = model;
        this.viewModel = viewModel;
        this.inflater = LayoutInflater.from(activity);

        if (MediaDetailConfig.getDialogEnabled()) {
            this.timer = new TraceLogger("TopCommentListAdapter", 20L);
        } else {
            this.timer = null;
        }
    }

    @Override
    public int getBasicItemCount() {
        return model.getItemCount();
    }

    @Override
    protected int getBasicItemType(int position) {
        // For example, position 0 with isFirst and isTopNewComment both true has its title
        // cleared, so with sub-comments it becomes TYPE_NORMAL_WITH_SUB (1). At position 3, a
        // comment with isFirst true and no sub-comments becomes TYPE_HOT_TITLE (16).
        CommentData commentData = model.getComment(position);
        boolean showTitle = commentData.isFirst();

        /**
         * 第一条为置顶评论时不展示标题
         */
        if (position == 0 && commentData.isTopNewComment()) {
            showTitle = false;
        }

        boolean hasSub = MediaDetailChecks.hasSubComments(commentData.getCommentBean());

        int type;
        if (showTitle) {
            type = hasSub ? TYPE_HOT_TITLE_WITH_SUB : TYPE_HOT_TITLE;
        } else {
            type = hasSub ? TYPE_NORMAL_WITH_SUB : TYPE_NORMAL_COMMENT;
        }
        return type;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void onBindBasicItemView(RecyclerView.ViewHolder holder1, int position) {
        // The cast holds because onCreateBasicItemViewHolder returns only CommentViewHolder
        // instances built by inflateHolder.
        bindHolder((CommentViewHolder) holder1, position);
    }

    protected void bindHolder(CommentViewHolder holder, int position) {
        if (timer != null) {
            timer.startTrace("onBindViewHolder");
        }
        bindItem(holder, position);
        if (timer != null) {
            timer.endTrace("onBindViewHolder");
        }
    }

    private void bindItem(CommentViewHolder holder, int position) {
        // The comment is read from the model by position at bind time, so the model's contents
        // must match what the adapter was last notified about.
        CommentData commentData = model.getComment(position);
        holder.bind(position, commentData);
    }

    protected CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        if (timer != null) {
            timer.startTrace("onCreateViewHolder");
        }
        CommentViewHolder holder = inflateHolder(parent, viewType);
        if (timer != null) {
            timer.endTrace("onCreateViewHolder");
        }
        return holder;
    }

    private CommentViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView;
        boolean hasTitle = false;
        boolean hasSubComments = false;

        // Every binder wraps the same itemView. Title rows get HotTitleHolder, non-title rows get
        // TopDividerHolder, and rows with sub-comments also get a SubCommentsHolder; the list then
        // goes to CommentViewHolder.
        List<CommentItemBinder> holders = new ArrayList<>();
        // The default branch covers TYPE_NORMAL_COMMENT and any unexpected type value.
        switch (viewType) {
            case TYPE_HOT_TITLE: {
                itemView = inflater.inflate(R.layout.media_detail2_comment_item_type_title,
                        parent, false);
                holders.add(new HotTitleHolder(itemView));
                hasTitle = true;
                break;
            }
            case TYPE_HOT_TITLE_WITH_SUB: {
                itemView = inflater.inflate(R.layout.media_detail2_comment_item_type_title_with_sub,
                        parent, false);
                holders.add(new HotTitleHolder(itemView));
                holders.add(new SubCommentsHolder(activity, inflater, itemView, viewModel));
                hasTitle = true;
                hasSubComments = true;
                break;
            }
            case TYPE_NORMAL_WITH_SUB: {
                itemView = inflater.inflate(R.layout.media_detail2_comment_item_type_normal_with_sub, parent, false);
                holders.add(new TopDividerHolder(itemView));
                holders.add(new SubCommentsHolder(activity, inflater, itemView, viewModel));
                hasSubComments = true;
                break;
            }
            default: {
                itemView = inflater.inflate(R.layout.media_detail2_comment_item_type_normal, parent, false);
                holders.add(new TopDividerHolder(itemView));
                break;
            }
        }

        // All four layouts must contain tv_comment_content inside a ConstraintLayout, or the cast
        // below fails.
        View tvContent = itemView.findViewById(R.id.tv_comment_content);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvContent.getLayoutParams();
        if (hasSubComments) {
            // Only one bottom constraint is set per holder. This works because RecyclerView reuses
            // a holder only for the same view type, so the constraint chosen at creation stays
            // correct for every comment later bound to it.
            params.bottomToTop = R.id.media_detail_comment_sub_container;
        } else {
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        tvContent.setLayoutParams(params);

        Guideline guideline = itemView.findViewById(R.id.gl_comment_top);
        ConstraintLayout.LayoutParams guideParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        // Title rows push the content guideline lower, to 34dp instead of 20dp, leaving room for
        // the title above it.
        if (hasTitle) {
            guideParams.guideBegin = DisplayUtils.dpToPx(34.0F);
        } else {
            guideParams.guideBegin = DisplayUtils.dpToPx(20.0F);
        }
        guideline.setLayoutParams(guideParams);

        return new CommentViewHolder(activity, fragment, mediaData, itemView, viewModel, holders);
    }

}
