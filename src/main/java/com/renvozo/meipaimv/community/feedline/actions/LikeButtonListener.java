/*
 * Handles a tap on the like button. A logged-out user is routed to login with code 4; otherwise a
 * LikeContext is built from the clicked view and handed to a LikeController to toggle the like.
 * The observer, controller, binder and feed config are pulled from the FeedPresenter once in the
 * constructor and shared by every click.
 */
package com.renvozo.meipaimv.community.feedline.actions;

import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.community.feedline.FeedItemInfo;
import com.renvozo.meipaimv.community.feedline.click.action.InfoBinder;
import com.renvozo.meipaimv.community.feedline.features.position.PositionHolder;
import com.renvozo.meipaimv.community.feedline.features.like.LikeBinder;
import com.renvozo.meipaimv.community.feedline.features.like.LikeContext;
import com.renvozo.meipaimv.community.feedline.features.like.LikeController;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.presenter.FeedPresenter;

public class LikeButtonListener implements View.OnClickListener {
    private final BaseFragment fragment;
    private final FeedItemInfo itemInfo;
    private final MediaDoubleClickObserver observer;
    private final LikeController controller;
    private final InfoBinder binder;

    /**
     * fragment must be non-null here because getActivity() is called on it, even though onClick
     * later checks it for null.
     */
    public LikeButtonListener(BaseFragment fragment, FeedPresenter presenter) {
        this.fragment = fragment;
        itemInfo = presenter.getFeedlineConfig();
        observer = presenter.getLikeManager();
        controller = new LikeController(fragment.getActivity());
        binder = presenter.createInfoBinder();

    }

    @Override
    public void onClick(View v) {
        if (fragment != null) {
            // With no binder the login check is skipped, and the toggle is attempted even when
            // logged out.
            if (binder != null && !AccountHelper.isLoggedIn()) {
                binder.requireLogin(v, 4);
            } else {
                PositionHolder positionHolder = new PositionHolder();
                // The holder is filled with the page type from the feed config, not with an
                // adapter position.
                positionHolder.setPosition(itemInfo.getPageType());
                LikeContext context = LikeBinder.createLikeContext(v, positionHolder);
                // The presenter's MediaDoubleClickObserver is attached as the context's request
                // state, so the controller works with the same object that handles double-tap
                // likes.
                context.setRequestState(observer);
                controller.toggleLike(context);
            }
        }
    }
}
