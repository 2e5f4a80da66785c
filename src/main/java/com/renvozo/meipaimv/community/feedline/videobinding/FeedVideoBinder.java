/*
 * Binds a feed video item: it looks up the caption, counts, title, follow button, media view,
 * avatar, badge, user name and like views into a FollowViewHolder, and wires their clicks to
 * handlers taken from the FeedPresenter. The media view's video view also serves as the holder's
 * player host and carries the holder as its tag.
 */
package com.renvozo.meipaimv.community.feedline.videobinding;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.features.like.BaseLikeGestureHandler;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.listener.TapListener;
import com.renvozo.meipaimv.community.feedline.media.view.MediaView;
import com.renvozo.meipaimv.community.feedline.presenter.FeedPresenter;
import com.renvozo.meipaimv.community.feedline.staggered.MediaItemBinder;
import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;
import com.renvozo.meipaimv.community.feedline.viewholder.FollowViewHolder;
import com.renvozo.meipaimv.community.widget.MPVideoView;
import com.renvozo.meipaimv.player.PlayerHost;

public class FeedVideoBinder {

    public static void bindVideoItem(@NonNull MediaItemBinder vh, @NonNull final FollowViewHolder fvh, @NonNull FeedPresenter presenter){
        fvh.captionView = (TextView) fvh.itemView.findViewById(R.id.media_detail_video_desc);
        fvh.setLikeCountView((TextView) fvh.itemView.findViewById(R.id.item_video_like_count));
        fvh.commentCountView = (TextView) fvh.itemView.findViewById(R.id.item_video_reply_count);
        fvh.titleView = (TextView) fvh.itemView.findViewById(R.id.tvw_share);
        fvh.followButton = (FollowAnimButton) fvh.itemView.findViewById(R.id.btn_anim_follow);
        fvh.setMediaView((MediaView) fvh.itemView.findViewById(R.id.media_detail_videoview));
        fvh.avatarView = (ImageView) fvh.itemView.findViewById(R.id.media_detail_user_head_pic);
        fvh.verifiedBadge = (ImageView) fvh.itemView.findViewById(R.id.ivw_v);
        fvh.userNameView = (TextView) fvh.itemView.findViewById(R.id.media_detail_user_name);
        fvh.setLikeButton((View) fvh.itemView.findViewById(R.id.item_video_like_or_dislike_button));
        fvh.setLikeIcon((ImageView)
 fvh.itemView.findViewById(R.id.item_video_like_flag));
        // The cast requires the MPVideoView to implement PlayerHost, otherwise a
        // ClassCastException is thrown.
        final MPVideoView videoView = fvh.getMediaView().getVideoView();
        fvh.setPlayerHost((PlayerHost) videoView);
        // Avatar and user name share the data loader as listener, so both lead to the same
        // handler.
        fvh.avatarView.setOnClickListener(presenter.getFeedDataLoader());
        fvh.userNameView.setOnClickListener(presenter.getFeedDataLoader());
        fvh.captionView.setOnLongClickListener(vh.getActionHelper());
        // Play requests from the video view go to the presenter's player controller.
        videoView.setOnPlayListener(presenter.getPlayerController().getPlayerController());

        // The listener sits on the title's parent so the whole share area takes the tap.
        View parent = (View) fvh.titleView.getParent();
        parent.setOnClickListener(presenter.getShareClickListener());

        final MediaDoubleClickObserver observer = presenter.getLikeManager();
        final View likeView = fvh.getLikeButton();
        // The like manager must also be a BaseLikeGestureHandler for the touch binding below,
        // which links the like view to gestures on the media view.
        fvh.getMediaView().bindLikeView(observer, likeView);
        likeView.setOnClickListener(presenter.getUserClickListener());

        ((BaseLikeGestureHandler) observer).bindTouchListener(likeView, fvh.getMediaView(), new TapListener() {
            // A single tap plays the like animation only on items not yet liked, and returns
            // false.
            @Override
            public boolean onSingleTap(MotionEvent e) {
                if (!observer.getLikeHelper().isLiked(likeView)){

                    observer.showLikeAnimation(fvh.getMediaView());
                }
                return false;
            }
        });

        // As with the title, the comment count's parent is the click target, here opening the
        // media.
        View parent1 = (View) fvh.commentCountView.getParent();
        parent1.setOnClickListener(presenter.getMediaClickListener());
        // Taps elsewhere on the whole item go to the play helper.
        View parent2 = fvh.itemView;
        parent2.setOnClickListener(presenter.getPlayHelper());


        // Listeners that receive the video view can get the holder back through getTag.
        videoView.setTag(fvh);
    }


    public static void bindVideoItemWithBean(@NonNull MediaItemBinder vh, @NonNull FollowViewHolder fvh, @NonNull FeedPresenter presenter, BaseBean bean){

    }
}
