/*
 * Holds the views of one search result row, looked up once by
 * SearchResultAdapter.createItemViewHolder and filled by bindItem on each bind.
 */
package com.renvozo.meipaimv.community.search.result;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;

public class SearchResultViewHolder extends RecyclerView.ViewHolder {

    ImageView avatarView;
    ImageView genderView;
    TextView nameView;
    TextView fansView;
    FollowAnimButton followButton;
    /**
     * bindItem treats this view as optional and checks it for null.
     */
    ImageView arrowView;

    public SearchResultViewHolder(View itemView) {
        super(itemView);
    }
}
