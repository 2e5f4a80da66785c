/*
 * Binds one comment row: avatar, name, time, content with topics and mentions, like and dislike
 * counts with their icons, a delete button and a resend button. After these steps it passes the
 * position and data to every CommentItemBinder. Clicks and long clicks on the row and its child
 * views become integer action codes sent to CommentActionListener.onAction, together with the
 * CommentData from the latest bind. A resend tap first sets the submit state to 1 and rebinds it,
 * then reports. notifyRecycled resets every binder.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.MTURLSpan;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item.CommentItemBinder;
import com.renvozo.meipaimv.community.mediadetail2.util.AvatarLoader;
import com.renvozo.meipaimv.community.mediadetail2.util.CommentTextUtil;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.ViewUtils;

import java.util.List;

/**
 * 评论列表的Item ViewHolder
 */
public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final Activity activity;
    private final Fragment fragment;
    private final MediaData mediaData;
    private final View rightButtons;

    private final ImageView avatarView;
    private final ImageView verifyView;
    private final TextView usernameView;
    private final TextView timeView;
    private final TextView contentView;
    private final TextView likeCountView;
    private final TextView unlikeCountView;
    private final View likeDeleteGroup;
    private final View deleteView;
    private final TextView resendView;

    /**
     * Icons loaded once per holder. Index 0 is like normal, 1 like pressed, 2 dislike normal and 3
     * dislike pressed; bindLikeCount picks one per view from the liked and disliked flags.
     */
    private final Drawable[] iconDrawables = new Drawable[4];
    /**
     * 条目绑定与回收时通知的回调
     */
    private final List<CommentItemBinder> callbacks;
    /**
     * 事件回调
     */
    private final CommentActionListener callback;
    //当前正在绑定的数据
    private CommentData commentData;

    public CommentViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull MediaData mediaData,
                             @NonNull View itemView, @NonNull CommentActionListener callback,
                             @NonNull List<CommentItemBinder> callbacks) {
        super(itemView);
        this.activity = activity;
        this.fragment = fragment;
        this.mediaData = mediaData;

        this.avatarView = (ImageView) itemView.findViewById(R.id.iv_comment_avatar);
        this.verifyView = (ImageView) itemView.findViewById(R.id.iv_comment_avatar_verify);
        this.usernameView = (TextView) itemView.findViewById(R.id.tv_comment_username);
        this.timeView = (TextView) itemView.findViewById(R.id.tv_comment_time);
        this.contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
        this.likeDeleteGroup = itemView.findViewById(R.id.comment_like_delete_group);
        this.likeCountView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_like_count);
        this.unlikeCountView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_unlike_count);
        this.deleteView = itemView.findViewById(R.id.fl_media_detail_comment_delete);
        this.rightButtons = itemView.findViewById(R.id.right_buttons);
        this.resendView = (TextView) itemView.findViewById(R.id.tv_media_detail_comment_resend);

        this.callback = callback;
        this.callbacks = callbacks;


        // All these views share one onClick, which tells them apart by view id.
        this.avatarView.setOnClickListener(this);
        this.usernameView.setOnClickListener(this);
        this.timeView.setOnClickListener(this);
        this.likeCountView.setOnClickListener(this);
        this.unlikeCountView.setOnClickListener(this);
        this.deleteView.setOnClickListener(this);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        //内容区域也响应长按
        this.contentView.setOnLongClickListener(this);

        Drawable likeNormal = this.activity.getResources().getDrawable(R.drawable.media_detail2_comment_like_normal);
        Drawable unlikeNormal = this.activity.getResources().getDrawable(R.drawable.media_detail2_comment_unlike_normal);
        Drawable likePressed = this.activity.getResources().getDrawable(R.drawable.media_detail2_comment_like_pressed);
        Drawable unlikePressed = this.activity.getResources().getDrawable(R.drawable.media_detail2_comment_unlike_pressed);

        this.iconDrawables[0] = likeNormal;
        this.iconDrawables[1] = likePressed;
        this.iconDrawables[2] = unlikeNormal;
        this.iconDrawables[3] = unlikePressed;
    }

    /**
     * Negative values are ignored. Each view's padding is written only when it differs from the
     * current value.
     */
    private void setCountPadding(int padding) {
        if (padding >= 0) {
            if (this.likeCountView.getCompoundDrawablePadding() != padding) {
                this.likeCountView.setCompoundDrawablePadding(padding);
            }
            if (this.unlikeCountView.getCompoundDrawablePadding() != padding) {
                this.unlikeCountView.setCompoundDrawablePadding(padding);
            }
        }
    }

    /**
     * 绑定时间
     *
     * @param commentData
     */
    private void bindTime(@Nullable CommentData commentData) {
        if (timeView != null) {
            // When the time is shown, -1 is passed for the username and the like/delete group.
            // When the time is hidden, both are bottom-aligned to the avatar's id instead.
            if (MediaDetailChecks.shouldShowComment(mediaData, commentData)) {
                CommentTextUtil.setCreatedAtText(this.timeView, commentData.getCommentBean());
                ViewUtils.setVisible(this.timeView);

                com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils.setBottomToBottom(usernameView, -1);
                com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils.setBottomToBottom(likeDeleteGroup, -1);
            } else {
                ViewUtils.setGone(this.timeView);

                com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils.setBottomToBottom(usernameView, avatarView.getId());
                com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils.setBottomToBottom(likeDeleteGroup, avatarView.getId());
            }
        }
    }

    /**
     * 绑定用户
     *
     * @param commentBean
     */
    private void bindUser(@Nullable CommentBean commentBean) {
        // Does nothing unless both the name view and the verify view exist.
        if (usernameView != null && verifyView != null) {
            if (commentBean != null) {
                UserBean userBean = commentBean.getUser();
                if (userBean != null) {
                    // 用户头像
                    final String avatarUrl = userBean.getAvatar();

                    AvatarLoader.loadAvatar(this.activity, avatarUrl, this.avatarView);
                    // 用户昵称
                    usernameView.setText(userBean.getScreen_name());
                    // 加V标识
                    ViewUtils.setInvisible(verifyView);
                    return;
                }
            }
            // A missing bean or user overwrites the avatar and name, so a recycled row does not
            // keep the previous commenter's details.
            AvatarLoader.loadAvatar(this.activity, "", avatarView);
            usernameView.setText("");
            ViewUtils.setInvisible(verifyView);
        }
    }

    /**
     * 绑定内容
     *
     * @param commentBean
     */
    private void bindContent(@Nullable CommentBean commentBean) {
        if (contentView != null) {
            final String displayComment = CommentTextUtil.getDisplayComment(activity, commentBean);
            contentView.setText(displayComment);
            /********话题，艾特******/
            MTURLSpan.setTextWithMentions(this.contentView, itemView, "#5470a7", "#5470a7",
                    3,
                    new MTURLSpan.Statistics(8));
        }
    }


    /**
     * 绑定点赞/踩
     *
     * @param commentBean
     */
    private void bindLikeCount(@Nullable CommentBean commentBean) {
        if (commentBean == null) {
            ViewUtils.setInvisible(likeCountView);
            ViewUtils.setInvisible(unlikeCountView);
        } else {
            ViewUtils.setVisible(likeCountView);
            ViewUtils.setVisible(unlikeCountView);

            // A null like count counts as 0, and its sign decides which view shows the number. For
            // example, 5 puts "5" formatted in the like view and blanks the dislike view; -3
            // passes -3 as-is to the dislike view; 0 blanks both and removes the icon padding.
            long likeCount = commentBean.getLike_count() == null ? 0 : commentBean.getLike_count();
            // The 3dp gap between icon and number, converted to pixels for the current screen.
            final int COMPOUND_DRAWABLE_PADDING = DisplayUtils.dip2px(3f);
            if (likeCount == 0) {
                likeCountView.setText("");
                unlikeCountView.setText("");
                setCountPadding(0);

            } else if (likeCount > 0) {
                likeCountView.setText(NumberFormatUtils.formatLongCount(likeCount));
                unlikeCountView.setText("");
                setCountPadding(COMPOUND_DRAWABLE_PADDING);

            } else {
                likeCountView.setText("");
                unlikeCountView.setText(NumberFormatUtils.formatLongCount(likeCount));
                setCountPadding(COMPOUND_DRAWABLE_PADDING);
            }
            // Null flags count as false. The two flags are checked separately, so both icons can
            // show their pressed state at once.
            final boolean isLiked = commentBean.getLiked() == null ? false : commentBean.getLiked();
            final boolean isUnliked = commentBean.getDisliked() == null ? false : commentBean.getDisliked();

            if (isLiked) {
                this.likeCountView.setCompoundDrawablesWithIntrinsicBounds(this.iconDrawables[1], null, null, null);
            } else {
                this.likeCountView.setCompoundDrawablesWithIntrinsicBounds(this.iconDrawables[0], null, null, null);
            }
            if (isUnliked) {
                this.unlikeCountView.setCompoundDrawablesWithIntrinsicBounds(this.iconDrawables[3], null, null, null);
            } else {
                this.unlikeCountView.setCompoundDrawablesWithIntrinsicBounds(this.iconDrawables[2], null, null, null);
            }
        }
    }


    /**
     * 绑定删除
     *
     * @param commentBean
     */
    private void bindDeleteButton(@Nullable CommentBean commentBean) {
        if (deleteView != null) {
            // The delete button is shown only when MediaDetailChecks.isOwnComment accepts this
            // comment for this media's bean.
            if (MediaDetailChecks.isOwnComment(mediaData.getMediaBean(), commentBean)) {
                this.deleteView.setVisibility(View.VISIBLE);
            } else {
                this.deleteView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Lets each binder clear its own state when the row is recycled, before it is bound to other
     * data.
     */
    public void notifyRecycled() {
        for (CommentItemBinder listener : callbacks) {
            listener.reset();
        }
    }

    /**
     * 绑定数据，注：绑定过程不直接修改list数据
     *
     * @param position
     * @param commentData
     */
    @CallSuper
    public void bind(int position, CommentData commentData) {
        // Stored before any bind step, so a click that arrives after bind reports this data.
        this.commentData = commentData;
        CommentBean commentBean = commentData == null ? null : commentData.getCommentBean();

        bindUser(commentBean);
        bindTime(commentData);
        bindContent(commentBean);
        bindLikeCount(commentBean);
        bindDeleteButton(commentBean);
        bindSubmitState(commentBean);

        //事件回调
        for (CommentItemBinder listener : callbacks) {
            listener.bind(position, commentData);
        }
    }

    /**
     * Null bean: right buttons shown, resend hidden. Sham bean: right buttons hidden, and resend
     * is visible and clickable only at submit state 2. Non-sham bean: right buttons shown, and
     * resend hidden with no listener.
     */
    public void bindSubmitState(@Nullable CommentBean commentBean) {
        if (resendView != null) {
            if (commentBean == null) {
                ViewUtils.setVisible(rightButtons);
                ViewUtils.setGone(resendView);

            } else if (commentBean.isSham()) {
                ViewUtils.setGone(rightButtons);
                if (commentBean.getSubmitState() == 2) {
                    ViewUtils.setVisible(resendView);
                    // The resend listener is added and removed together with the view's
                    // visibility, so only a sham bean in submit state 2 can trigger it.
                    resendView.setOnClickListener(this);
                } else {
                    ViewUtils.setGone(resendView);
                    resendView.setOnClickListener(null);
                }
            } else {
                ViewUtils.setVisible(rightButtons);
                ViewUtils.setGone(resendView);
                resendView.setOnClickListener(null);
            }
        }
    }

    /**
     * Returns the list passed to the constructor itself, not a copy, so changes to it affect later
     * bind and notifyRecycled calls.
     */
    public List<CommentItemBinder> getCallbacks() {
        return callbacks;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // A row tap is recognised by comparing against itemView's id and sends code 16.
        if (id == this.itemView.getId()) {//点击Item
            this.callback.onAction(16, this.commentData);

        } else if (id == R.id.tv_comment_username) {//用户名
            this.callback.onAction(2, this.commentData);

        } else if (id == R.id.tv_comment_time || id == R.id.iv_comment_avatar) {//头像
            this.callback.onAction(1, this.commentData);

        } else if (id == R.id.tv_media_detail_comment_like_count) {//点赞
            this.callback.onAction(4097, this.commentData);

        } else if (id == R.id.tv_media_detail_comment_unlike_count) {
            this.callback.onAction(4098, this.commentData);

        } else if (id == R.id.fl_media_detail_comment_delete) {//删除
            this.callback.onAction(4099, this.commentData);

        } else if (id == R.id.tv_media_detail_comment_resend) {//重试
            // Resend is visible only for a sham bean, so the bean is non-null here. Setting state
            // 1 and rebinding hides the resend view before 4100 is reported, so a fast second tap
            // cannot report it twice.
            this.commentData.getCommentBean().setSubmitState(1);
            this.bindSubmitState(this.commentData.getCommentBean());

            this.callback.onAction(4100, this.commentData);
        }
    }


    /**
     * Called when a view has been clicked and held.
     *
     * @param v The view that was clicked and held.
     * @return true if the callback consumed the long click, false otherwise.
     */
    @Override
    public boolean onLongClick(View v) {
        // The int id is widened to long, and the comparisons below still work. A long press on the
        // row or on the content sends code 17 and consumes the event; other views return false.
        final long id = v.getId();
        if (id == this.itemView.getId() || id == R.id.tv_comment_content) {//长按Item
            this.callback.onAction(17, this.commentData);
            return true;
        }
        return false;
    }


}
