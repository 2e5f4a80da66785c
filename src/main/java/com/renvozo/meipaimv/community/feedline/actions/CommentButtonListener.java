/*
 * Handles a tap on a feed item's comment button. After a 600 ms double-click guard, it either asks
 * the InfoBinder for login with code 1 or opens the media detail screen. That screen is opened for
 * the MediaBean stored on the clicked view under the media-detail tag key, with the comment-button
 * flag set. The fragment, binder, item info and signal tower are fixed at construction and reused
 * for every click.
 */
package com.renvozo.meipaimv.community.feedline.actions;

import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.FeedItemInfo;
import com.renvozo.meipaimv.community.feedline.click.action.InfoBinder;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.utils.MediaDetailLauncher;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailArgs;
import com.renvozo.meipaimv.statistics.from.MediaOptFrom;

public class CommentButtonListener implements View.OnClickListener {
    private final BaseFragment fragment;
    private final InfoBinder binder;
    private final FeedItemInfo itemInfo;
    private final MediaListSignalTower listSignalTower;

    /**
     * binder and itemInfo must be non-null because onClick dereferences both. fragment and
     * listSignalTower are passed to the launcher as given, null or not.
     */
    public CommentButtonListener(BaseFragment fragment, InfoBinder binder, FeedItemInfo itemInfo, MediaListSignalTower listSignalTower) {
        if (binder == null || itemInfo == null) {
            throw new IllegalArgumentException("CommentButtonListener constructor exception ");
        }
        this.fragment = fragment;
        this.binder = binder;
        this.itemInfo = itemInfo;
        this.listSignalTower = listSignalTower;
    }

    @Override
    public void onClick(View v) {
        // Repeat taps inside the 600 ms window are dropped, so one burst of taps cannot open two
        // detail screens.
        if (UiHelper.checkDoubleClick(600)) {
            return;
        }
        if (!AccountHelper.isLoggedIn()) {
            binder.requireLogin(v, 1);
        } else {
            final int position = itemInfo.getPosition();
            final MediaOptFrom from = itemInfo.getOptFrom();
            Object tag = v.getTag(TagKeys.mediaDetailTagKey);
            // A view with no MediaBean under this key gives no target, so the click does nothing.
            if (!(tag instanceof MediaBean)) {
                return;
            }
            MediaBean bean = (MediaBean) tag;

            MediaDetailArgs args = new MediaDetailArgs();
            args.media = bean;
            args.playFrom = position;
            args.from_id = itemInfo.getFeedId();
            // actionFrom keeps its default when the item has no opt source.
            if (from != null) {
                args.actionFrom = from.getValue();
            }
            // Marks the launch as coming from the comment button rather than from a plain tap on
            // the media.
            args.isClickCommentButton = true;
            MediaDetailLauncher.launchMediaDetail(fragment, args, listSignalTower);
        }
    }
}
