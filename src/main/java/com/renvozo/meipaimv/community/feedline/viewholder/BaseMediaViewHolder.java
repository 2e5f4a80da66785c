package com.renvozo.meipaimv.community.feedline.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.community.feedline.media.view.MediaView;
import com.renvozo.meipaimv.player.PlayerHost;

/**
 * Holder of a feed row that plays media: its media view, the player inside it and the like views.
 * Everything starts null until the binder sets it.
 */
public class BaseMediaViewHolder extends RecyclerView.ViewHolder {
    private MediaView mediaView;
    private PlayerHost playerHost;
    private View likeButton;
    private TextView likeCountView;
    private ImageView likeIcon;

    public BaseMediaViewHolder(View itemView) {
        super(itemView);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public PlayerHost getPlayerHost() {
        return playerHost;
    }

    public void setPlayerHost(PlayerHost playerHost) {
        this.playerHost = playerHost;
    }

    public View getLikeButton() {
        return likeButton;
    }

    public void setLikeButton(View likeButton) {
        this.likeButton = likeButton;
    }

    public TextView getLikeCountView() {
        return likeCountView;
    }

    public void setLikeCountView(TextView likeCountView) {
        this.likeCountView = likeCountView;
    }

    public ImageView getLikeIcon() {
        return likeIcon;
    }

    public void setLikeIcon(ImageView likeIcon) {
        this.likeIcon = likeIcon;
    }
}
