/*
 * Opens the media detail page for the media bound to a clicked feed view. The click handler
 * unwraps the tag stored under TagKeys.mediaDetailTagKey into a MediaBean and fills a
 * MediaDetailArgs from the FeedItemInfo. It then builds LaunchParams whose initial media list and
 * signal tower id come from the shared MediaListSignalTower, so the detail page starts from that
 * list.
 */
package com.renvozo.meipaimv.community.feedline.click;

import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaRecommendBean;
import com.renvozo.meipaimv.community.feedline.FeedItemInfo;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.utils.ShareFromUtils;
import com.renvozo.meipaimv.community.location.PublishDataHolder;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailLauncher;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailArgs;

public class MediaDetailClickListener implements View.OnClickListener {

    private final FeedItemInfo config;
    private final BaseFragment fragment;
    private final MediaListSignalTower mediaDetailHelper;

    public MediaDetailClickListener(BaseFragment fragment, FeedItemInfo config, MediaListSignalTower mediaDetailHelper) {
        super();
        if (config == null) {
            throw new IllegalArgumentException("GoToMediaDetailPage config is null ");
        }

        this.fragment = fragment;
        this.config = config;
        this.mediaDetailHelper = mediaDetailHelper;
    }

    @Override
    public void onClick(View v) {
        // Clicks for which UiHelper.checkDoubleClick(600L) returns true are dropped, which filters
        // repeated taps before any launch work is done.
        if (!UiHelper.checkDoubleClick(600L)) {
            Object obj = v.getTag(TagKeys.mediaDetailTagKey);
            if (obj != null) {
                MediaDetailArgs mediaDetailArgs = new MediaDetailArgs();
                MediaBean mediaBean = null;
                // Three tag types are accepted: a PublishDataHolder or MediaRecommendBean is
                // unwrapped to its media, and a MediaBean is used as is. Any other tag, or one
                // wrapping no media, leaves mediaBean null and the click does nothing.
                if (obj instanceof PublishDataHolder) {
                    mediaBean = ((PublishDataHolder) obj).getMedia();
                } else if (obj instanceof MediaRecommendBean) {
                    mediaBean = ((MediaRecommendBean) obj).getMedia();
                } else if (obj instanceof MediaBean) {
                    mediaBean = (MediaBean) obj;
                }

                if (mediaBean != null) {
                    // These args fields must be filled before ShareFromUtils.getShareFrom reads
                    // mediaDetailArgs below. isClickCommentButton is not set here, so the
                    // comment-section flag keeps its default from MediaDetailArgs.
                    mediaDetailArgs.playFrom = config.getPosition();
                    mediaDetailArgs.actionFrom = config.getOptFrom().getValue();

                    MediaData mediaData = new MediaData(mediaBean.getId(), mediaBean);
                    LaunchParams.LaunchParamsBuilder builder = new LaunchParams.LaunchParamsBuilder(mediaBean.getId(),
                            mediaDetailHelper.getInitMediaList(mediaData))
                            .withOpenCommentSection(mediaDetailArgs.isClickCommentButton)
                            .withPlayFrom(mediaDetailArgs.playFrom)
                            .withSignalTowerId(mediaDetailHelper.listId);
                    builder.withShareFrom(ShareFromUtils.getShareFrom(fragment, mediaDetailArgs));
                    MediaDetailLauncher.startFromFragment(null, fragment, builder.build());
                }
            }
        }
    }
}
