/*
 * Builds comment display strings and writes counts and times into TextViews. getDisplayComment
 * relies on buildReplyPrefix to put the reply_at string, the reply user name and the comment_colon
 * string in front of a sham comment's content. Every count setter formats through
 * NumberFormatUtils, and the time setter formats through TimeFormatter.
 */
package com.renvozo.meipaimv.community.mediadetail2.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.TimeFormatter;

public class CommentTextUtil {
    public static String getDisplayComment(@NonNull Context context, CommentBean commentBean) {
        // The prefix is added only when the comment is sham and has a non-empty reply user name.
        // Otherwise the raw content is returned unchanged, which may be null.
        return commentBean.isSham() && !TextUtils.isEmpty(commentBean.getReplyUserName())
                ? buildReplyPrefix(context, commentBean.getReplyUserName()) + commentBean.getContent() : commentBean.getContent();
    }

    public static String buildReplyPrefix(@NonNull Context context, String replyUserName) {
        // A null name returns null. An empty name still yields the reply_at string followed
        // directly by the colon string.
        String replyPrefix = null;
        if (replyUserName != null) {
            String colon = context.getResources().getString(R.string.comment_colon);
            String replyAtString = context.getResources().getString(R.string.reply_at);
            replyPrefix = replyAtString + replyUserName + colon;
        }
        return replyPrefix;
    }

    public static void setCountText(int count, @NonNull TextView textView) {
        textView.setText(NumberFormatUtils.formatIntCount(count));
    }

    public static void setCreatedAtText(TextView tvTime, CommentBean commentBean) {
        // A null view or null comment leaves the text untouched instead of throwing.
        if (tvTime != null && commentBean != null) {
            tvTime.setText(TimeFormatter.formatRelativeTime(commentBean.getCreated_at()));
        }
    }

    public static void setFormattedCountText(@NonNull String format, long count, @NonNull TextView textView) {
        // format receives the formatted count as its only argument. A format with more specifiers
        // than that one would make String.format throw.
        textView.setText(String.format(format, NumberFormatUtils.formatLongCount(count)));
    }

    public static void setLikeCountText(int likeCount, @NonNull TextView textView) {
        textView.setText(NumberFormatUtils.formatIntCount(likeCount));
    }

    public static void setCommentCountText(int commentCount, @NonNull TextView textView) {
        textView.setText(NumberFormatUtils.formatIntCount(commentCount));
    }
}
