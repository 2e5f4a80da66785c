/*
 * Sets a section title row's text from the bound data. It shows hot_comments, or las_comments when
 * the data is null or marks a top new comment.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;

/**
 * 热评/最新项目
 */
public class HotTitleHolder extends BaseCommentHolder {

    private final TextView titleView;

    public HotTitleHolder(@NonNull View itemView) {
        this.titleView = (TextView) itemView.findViewById(R.id.tv_comment_item_hot_title);
    }

    @Override
    public void bind(int requestCode, @Nullable CommentData data) {
        // Null data falls through to las_comments, so a row bound without data shows that title
        // rather than hot_comments.
        if (data != null && !data.isTopNewComment()) {
            titleView.setText(R.string.hot_comments);
        } else {
            titleView.setText(R.string.las_comments);
        }
    }
}
