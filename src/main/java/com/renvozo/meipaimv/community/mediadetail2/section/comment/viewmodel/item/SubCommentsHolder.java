/*
 * Renders up to two reply previews and an optional reply-total row under a comment, inside one
 * SubCommentListView container. bind reads the comment's reply list and reply total to decide what
 * to show. It then clears the container and attaches holders that are created on first use and
 * kept for later binds. Each inner holder owns one inflated view and detaches it from any earlier
 * parent before reuse. Clicks go to the shared CommentActionListener with an action code and the
 * data that holder last bound. The whole block is hidden when there is no data, no bean, no user
 * or no listed reply.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.MTURLSpan;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.CommentActionListener;
import com.renvozo.meipaimv.community.mediadetail2.util.CommentTextUtil;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.community.mediadetail2.widget.SubCommentListView;

import java.util.List;

/**
 * 子评论项目
 */
public class SubCommentsHolder extends BaseCommentHolder {

    /**
     * Parent of every reply view; its visibility decides whether the whole reply block shows.
     */
    private final SubCommentListView container;
    /**
     * Shared by all inner holders, which report their clicks through it.
     */
    private final CommentActionListener callback;

    private final LayoutInflater inflater;
    private final Context context;

    // 缓存子项目holder以避免反复inflate布局
    private SubCommentItemHolder firstItemHolder;
    private SubCommentItemHolder secondItemHolder;
    private SubCommentCountHolder countHolder;

    public SubCommentsHolder(@NonNull Context context,
                             @NonNull LayoutInflater inflater,
                             View itemView,
                             @NonNull CommentActionListener callback) {
        this.container = (SubCommentListView) itemView.findViewById(R.id.media_detail_comment_sub_container);
        this.context = context;
        this.inflater = inflater;
        this.callback = callback;
    }

    /**
     * Calls setVisibility only when the value actually differs.
     */
    private static void setViewVisibility(@NonNull View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 设置一个子评论项目
     *
     * @param item 具体的子评论View holder
     */
    private void bindSubComment(@NonNull SubCommentItemHolder item,
                                @NonNull CommentData parent,
                                @NonNull CommentBean subBean) {
        // A reply without an id is skipped: its holder is neither bound nor attached, so that slot
        // stays empty.
        if (subBean.getId() != null) {
            CommentData data = CommentData.newSubCommentData(subBean.getId(),
                    subBean, parent);
            item.bind(data);
            item.attachTo(container);
        }
    }

    /**
     * 获取第一条子评论holder
     */
    private SubCommentItemHolder getFirstItemHolder() {
        // The view is inflated on the first call and reused afterwards. A reused view is detached
        // first, so it has no parent when attachTo adds it again.
        if (firstItemHolder == null) {
            firstItemHolder = new SubCommentItemHolder(inflater, container, callback);
        } else {
            firstItemHolder.detach();
        }
        return firstItemHolder;
    }

    /**
     * Same create-or-detach pattern as the first holder, for the second reply slot.
     */
    private SubCommentItemHolder getSecondItemHolder() {
        if (secondItemHolder == null) {
            secondItemHolder = new SubCommentItemHolder(inflater, container, callback);
        } else {
            secondItemHolder.detach();
        }
        return secondItemHolder;
    }

    /**
     * Same create-or-detach pattern, for the row that shows the reply total.
     */
    private SubCommentCountHolder getCountHolder() {
        if (countHolder == null) {
            countHolder = new SubCommentCountHolder(context, inflater, container, callback);
        } else {
            countHolder.detach();
        }
        return countHolder;
    }

    @Override
    public void bind(final int requestCode, @Nullable CommentData data) {
        if (data != null) {
            final CommentBean commentBean = data.getCommentBean();
            // A missing user on the parent comment hides the replies too, even when the reply list
            // has entries.
            if (commentBean == null || !MediaDetailChecks.hasSubComments(commentBean) || commentBean.getUser() == null) {
                setViewVisibility(container, View.GONE);
                return;
            }

            final List<CommentBean> subCommentList = commentBean.getSub_comment();
            final int subCount = subCommentList.size();
            // Guards an empty list so that get(0) below cannot fail.
            if (subCount == 0) {
                setViewVisibility(container, View.GONE);
                return;
            }

            // A null total counts as zero, so no count row is added.
            long totalSubCount = commentBean.getSub_count() == null ? 0 : commentBean.getSub_count();
            // Clearing first removes views from the previous bind, so no extra rows linger when
            // fewer are needed this time.
            container.removeAllViews();
            // 绑定第一条子评论
            bindSubComment(getFirstItemHolder(), data, subCommentList.get(0));
            // Example: 1 listed reply with a total of 5 shows the first reply and the count row. 3
            // listed with a total of 2 shows two replies and no count row.
            if (subCount > 1) {
                // 绑定第二条子评论
                bindSubComment(getSecondItemHolder(), data, subCommentList.get(1));
            }
            // The count row depends on getSub_count(), not on the list size, and at most two
            // listed replies are ever shown.
            if (totalSubCount > 2) {
                // 绑定更多回复项目
                SubCommentCountHolder countItem = getCountHolder();
                countItem.bind(data);
                countItem.attachTo(container);
            }

            setViewVisibility(container, View.VISIBLE);
        } else {
            // Null data hides the whole block.
            setViewVisibility(container, View.GONE);
        }
    }

    /**
     * 子评论项目
     */
    private static class SubCommentItemHolder {

        /**
         * Inflated once per holder with attachToRoot false, so adding it to the container is left
         * to attachTo.
         */
        private final View itemView;
        private final TextView userView;
        private final TextView contentView;
        private final CommentActionListener callback;
        /**
         * The click listeners read this field when a click happens, so they report whichever reply
         * was bound last. It is null until the first bind with a bean.
         */
        private CommentData commentData;

        private SubCommentItemHolder(@NonNull LayoutInflater inflater,
                                     @NonNull ViewGroup parent,
                                     @NonNull CommentActionListener callback) {
            this.itemView = inflater.inflate(R.layout.media_detail2_comment_item_sub_item, parent, false);
            this.userView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_sub_user);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_sub_content);
            this.callback = callback;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps, taps on the user name and long presses each report a different
                    // action code together with the current commentData.
                    SubCommentItemHolder.this.callback.onAction(256, commentData);
                }
            });
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SubCommentItemHolder.this.callback.onAction(258, commentData);
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            };
            userView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user view has its own click listener, so a tap there reports this code
                    // rather than the row's code.
                    SubCommentItemHolder.this.callback.onAction(2, commentData);
                }
            });
            // One listener instance handles long presses on the name, the row and the content.
            userView.setOnLongClickListener(longClickListener);
            itemView.setOnLongClickListener(longClickListener);
            contentView.setOnLongClickListener(longClickListener);
        }

        private void detach() {
            // getParent() returns a ViewParent, so it is checked as a ViewGroup before the cast
            // and removeView.
            if (itemView.getParent() != null && itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
        }

        /**
         * 把itemView添加到parent中
         */
        private void attachTo(@NonNull SubCommentListView parent) {
            // Each reply fills the container's width and wraps its height.
            parent.addItemView(itemView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        public void bind(@NonNull CommentData data) {
            CommentBean comment = data.getCommentBean();
            // A data object with no bean hides the row and leaves commentData unchanged.
            if (comment == null) {
                itemView.setVisibility(View.GONE);
            } else {
                commentData = data;
                UserBean user = comment.getUser();
                // A missing user or name gives an empty name, so the text then starts with ": ".
                String userName = user == null ? "" : (user.getScreen_name() == null ? "" : user.getScreen_name());
                String content = comment.getContent() == null ? "" : comment.getContent();
                String user_content = String.format("%s: ", userName);
                // Example: name "x" and content "hi" put "x: hi" in contentView and "x: " in
                // userView.
                String bindText = String.format("%s%s", user_content, content);
                contentView.setText(bindText);
                // userView holds only the name prefix. The mention handling that follows runs on
                // contentView after its combined text is set.
                userView.setText(user_content);
                // 设置点击项
                MTURLSpan.setTextWithMentions(contentView, itemView, "#5470a7",
                        "#5470a7", 0x03, new MTURLSpan.Statistics(0x08));
            }
        }
    }

    /**
     * Row that shows the reply total and reports a tap with action code 18 and the parent comment
     * data.
     */
    private static class SubCommentCountHolder {

        private final View itemView;
        private final TextView countView;
        private final CommentActionListener callback;
        private final Context context;
        /**
         * Set by bind; it stays null if bind returned early on a missing bean, and a tap then
         * reports null.
         */
        private CommentData commentData;

        private SubCommentCountHolder(@NonNull Context context,
                                      @NonNull LayoutInflater inflater,
                                      @NonNull ViewGroup parent,
                                      @NonNull CommentActionListener callback) {
            this.itemView = inflater.inflate(R.layout.media_detail2_comment_item_sub_count, parent, false);
            this.countView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_sub_count);
            this.callback = callback;
            this.context = context;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubCommentCountHolder.this.callback.onAction(18, commentData);
                }
            });
        }

        private void detach() {
            if (itemView.getParent() != null && itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
        }

        private void bind(@NonNull CommentData data) {
            CommentBean comment = data.getCommentBean();
            if (comment == null) {
                // Without a bean the row keeps its earlier text and commentData.
                return;
            }
            // A null total is shown as 0.
            final long subCount = comment.getSub_count() == null ? 0 : comment.getSub_count();
            // CommentTextUtil writes the count into countView using the sub_comments_count string
            // resource.
            CommentTextUtil.setFormattedCountText(context.getString(R.string.sub_comments_count), subCount, countView);
            commentData = data;
        }

        private void attachTo(@NonNull SubCommentListView parent) {
            // Uses the same full-width, wrap-height params as the reply rows.
            parent.addItemView(itemView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
