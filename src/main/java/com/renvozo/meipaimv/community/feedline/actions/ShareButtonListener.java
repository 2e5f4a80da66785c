/*
 * Opens the bottom share panel for the MediaBean on the clicked view's tag. When the user is
 * logged out and the data source can create an InfoBinder, it asks for login with code 3 instead.
 */
package com.renvozo.meipaimv.community.feedline.actions;

import android.support.annotation.NonNull;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.FeedItemInfo;
import com.renvozo.meipaimv.community.feedline.presenter.FeedDataSource;
import com.renvozo.meipaimv.community.share.BottomShareHelper;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.bean.ShareMedia;

public class ShareButtonListener implements View.OnClickListener {

    private final BaseFragment fragment;
    private final FeedItemInfo itemInfo;
    private final FeedDataSource dataSource;

    public ShareButtonListener(BaseFragment fragment, @NonNull FeedDataSource source, FeedItemInfo itemInfo) {
        this.fragment = fragment;
        this.itemInfo = itemInfo;
        dataSource = source;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens without a fragment, since its activity hosts the share panel.
        if (fragment != null) {
            Object object = v.getTag();
            if (object == null) {
                return;
            }
            // createInfoBinder() is called twice, once to test and once to use, so the binder that
            // requests login may be a different instance from the one checked.
            if (!AccountHelper.isLoggedIn() && dataSource.createInfoBinder()!=null) {
                dataSource.createInfoBinder().requireLogin(v, 3);
            } else {
                // Tags that are not a MediaBean pass the null check but open nothing.
                if (object instanceof MediaBean) {
                    ShareArgsBean shareArgsBean = new ShareArgsBean.Builder(new ShareMedia((MediaBean) object)).build();
                    // The panel is placed in the bottom_dialog_container view of the fragment's
                    // activity.
                    BottomShareHelper.showBottomShare(fragment.getActivity(), shareArgsBean, R.id.bottom_dialog_container);
                }
            }
        }
    }
}
