/*
 * Toggles the like state of a detail-page media through a LikeController that requires login,
 * tagging the request with the praiseFrom position from the launch statistics. The anonymous
 * controller repaints the like icon only when the layout still shows the same media, so a late
 * result for an earlier item does not change the icon of the item now shown.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.follow;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.renvozo.meipaimv.community.feedline.features.like.LikeContext;
import com.renvozo.meipaimv.community.feedline.features.like.LikeController;
import com.renvozo.meipaimv.community.feedline.features.position.PositionHolder;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.MediaInfoLayout;

public class MediaLikeBinder {
    private final FragmentActivity activity;
    private final LaunchParams launchParams;

    public MediaLikeBinder(@NonNull FragmentActivity activity, @NonNull LaunchParams launchParams) {
        this.activity = activity;
        this.launchParams = launchParams;
    }

    public void bindLike(@NonNull final MediaData mediaData, @NonNull final MediaInfoLayout infoLayout) {
        // Without a media bean there is nothing to like, so no controller is created.
        if (mediaData.getMediaBean() == null) {
            return;
        }
        PositionHolder positionHolder = new PositionHolder();
        positionHolder.setPosition(launchParams.statistics.praiseFrom);
        LikeContext likeContext = new LikeContext(mediaData.getMediaBean(), positionHolder);
        new LikeController(activity) {
            @Override
            protected void updateLikeFlag(ImageView likeIv, boolean liked) {
                // Comparing data ids keeps the icon of a newer item untouched if the layout moved
                // on before the toggle finished.
                if (infoLayout.getShowMediaData() == null ||
                        infoLayout.getShowMediaData().getDataId() != mediaData.getDataId()) {
                    return;
                }
                infoLayout.bindLikeIcon(liked);
            }
        }.requireLogin().toggleLike(likeContext);
    }
}
