/*
 * Builds a LikeContext from a feed item view. The view's tag supplies the media bean, and the
 * child views with fixed ids supply the like count text and the like flag image. A MediaView
 * stored under TagKeys.likeKey supplies the player, and all of these go into one LikeViewHolder.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.features.position.PositionHolder;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.media.view.MediaView;

public class LikeBinder {

    public static LikeContext createLikeContext(View view, PositionHolder owner) {
        final Object tag = view.getTag();
        // A tag that is not a MediaBean gives null media, and LikeController.toggleLike then shows
        // the network error toast instead of sending a request.
        final MediaBean mediaBean = tag instanceof MediaBean ? (MediaBean) tag : null;
        final LikeContext context = new LikeContext(mediaBean, owner);
        final LikeViewHolder media = new LikeViewHolder();
        media.setLikeCount((TextView) view.findViewById(R.id.item_video_like_count));
        media.setLikeFlag((ImageView) view.findViewById(R.id.item_video_like_flag));
        final MediaView videoView = (MediaView) view.getTag(TagKeys.likeKey);
        // Without a MediaView tag the holder has no player, so LikeController skips its player
        // hook for this item.
        if (videoView != null) {
            media.setPlayer(videoView.getVideoView());
        }
        context.setLikeViews(media);
        return context;
    }

}
