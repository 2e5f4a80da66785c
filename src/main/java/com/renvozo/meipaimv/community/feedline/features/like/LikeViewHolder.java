/*
 * Holds the views a like toggle redraws, the flag image and the count text, plus an optional
 * player host that LikeController passes to its player hook. Any of them may be null, and
 * LikeController checks each before use.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.player.PlayerHost;

public class LikeViewHolder {
    private ImageView likeFlag;
    private TextView likeCount;
    private PlayerHost player;

    public ImageView getLikeFlag() {
        return likeFlag;
    }

    /**
     * Also records the flag's parent as the container when the flag is already attached.
     */
    public void setLikeFlag(ImageView likeFlag) {
        this.likeFlag = likeFlag;
        if (this.likeFlag != null && this.likeFlag.getParent() != null) {
            container = (ViewGroup) this.likeFlag.getParent();
        }
    }

    public void setLikeCount(TextView likeCount) {
        this.likeCount = likeCount;
    }

    private ViewGroup container;

    public void setPlayer(@Nullable PlayerHost host) {
        this.player = host;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public PlayerHost getPlayer() {
        return player;
    }
}
