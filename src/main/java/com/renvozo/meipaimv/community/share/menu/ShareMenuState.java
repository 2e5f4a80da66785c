/*
 * Holds the state behind a share menu: which platform entries to show, whether the shared item
 * belongs to the current user, and the display label for each menu icon. The constructor reads the
 * listener from the share arguments, sets every platform flag to true, records ownership only for
 * ShareMedia, and then fills the label table. checkShareAllowed refuses the platform and copy-link
 * icons when there is no media and shows a toast; other icons always pass. The getters return the
 * flags, and getLabels returns the live array itself.
 */
package com.renvozo.meipaimv.community.share.menu;

import android.util.SparseArray;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.bean.ShareMedia;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.community.share.weixin.ShareDispatcher;
import com.renvozo.meipaimv.framework.R;

public class ShareMenuState {

    /**
     * Maps drawable resource ids to localized menu labels. It is filled once by initLabels at the
     * end of construction.
     */
    private final SparseArray<String> labels = new SparseArray<>();

    /**
     * Stays at its default of false unless the listener is a ShareMedia whose isMine reports true.
     */
    private boolean mine;

    private boolean showShareItems;

    private boolean showWeixinCircle;

    private boolean showWeixin;

    private boolean showSina;

    private boolean showQq;

    private boolean showQzone;

    private boolean showCopyUrl;

    public ShareMenuState(ShareDispatcher shareDispatcher, ShareArgsBean shareArgsBean) {

        // shareArgsBean must be non-null here, or this call throws a NullPointerException.
        OnSharesListener onSharesListener = shareArgsBean.getShareListener();

        showShareItems = true;

        UserBean userBean = ShareUtils.getUserBean(onSharesListener);
        // Because of short-circuit evaluation, the logged-in account is looked up only when the
        // shared item yields an owner.
        boolean mediaBeIsMine = (userBean != null && userBean.getId() == AccountHelper.getOauthBean().getUid());

        showWeixin = true;

        showWeixinCircle = true;

        showQzone = true;

        showQq = true;

        showSina = true;

        showCopyUrl = true;

        // Only a ShareMedia listener sets ownership. A ShareUser or any other listener leaves mine
        // false.
        if (onSharesListener instanceof ShareMedia) {
            mine = ((ShareMedia) onSharesListener).isMine();
        }
        // Labels are resolved from the application context at construction time, so they use the
        // locale that is active when the menu is built.
        initLabels();
    }

    /**
     * Covers the six share-platform and copy-link icons. The delete, open-in-browser and refresh
     * icons are not share icons, so checkShareAllowed lets them through even without media.
     */
    private boolean isShareIcon(int iconId) {
        return iconId == R.drawable.ic_share_weixin_circle_selector
                || iconId == R.drawable.ic_share_weixin_selector
                || iconId == R.drawable.ic_share_qzone_selector
                || iconId == R.drawable.ic_share_qq_selector
                || iconId == R.drawable.ic_share_sina_selector
                || iconId == R.drawable.ic_share_copy_url_selector;
    }

    private boolean hasMedia(MediaBean mediaBean) {
        return mediaBean != null;
    }

    /**
     * Adds nine entries. SparseArray.put replaces the value for an existing key, so a second call
     * would only overwrite the same labels.
     */
    private void initLabels() {
        labels.put(
                R.drawable.ic_share_weixin_circle_selector,
                BaseApplication.getContext().getString(R.string.share_weixin_friend_relations)
        );
        labels.put(
                R.drawable.ic_share_weixin_selector,
                BaseApplication.getContext().getString(R.string.share_weixin_friends)
        );
        labels.put(
                R.drawable.ic_share_sina_selector,
                BaseApplication.getContext().getString(R.string.share_sina_weibo)
        );
        labels.put(
                R.drawable.ic_share_qzone_selector,
                BaseApplication.getContext().getString(R.string.share_qzone)
        );
        labels.put(
                R.drawable.ic_share_copy_url_selector,
                BaseApplication.getContext().getString(R.string.share_copy_url)
        );
        labels.put(
                R.drawable.ic_share_qq_selector,
                BaseApplication.getContext().getString(R.string.share_qq)
        );
        labels.put(
                R.drawable.ic_share_delete_selector,
                BaseApplication.getContext().getString(R.string.share_fragment_del_mv)
        );
        labels.put(
                R.drawable.ic_share_open_by_web_selector,
                BaseApplication.getContext().getString(R.string.open_with_browser)
        );
        labels.put(
                R.drawable.ic_share_refresh_selector,
                BaseApplication.getContext().getString(R.string.refresh)
        );
    }

    /**
     * Returns the internal array itself, so changes a caller makes show up here as well.
     */
    public SparseArray<String> getLabels() {
        return labels;
    }

    /**
     * Blocks only when both conditions hold. For example, a null mediaBean with the WeChat icon
     * shows the forbid-share toast and returns false. A null mediaBean with the delete icon
     * returns true, and any icon returns true when media is present.
     */
    public boolean checkShareAllowed(MediaBean mediaBean, int iconId) {
        boolean hasMedia = hasMedia(mediaBean);
        boolean isShareIcon = isShareIcon(iconId);
        boolean allow;
        if (!hasMedia && isShareIcon) {
            UiHelper.showToastById(R.string.media_detail_forbid_share_tip);
            allow = false;
        } else {
            allow = true;
        }
        return allow;
    }


    public boolean getShowShareItems() {
        return showShareItems;
    }

    public boolean getShowWeixin() {
        return showWeixin;
    }

    public boolean getShowWeixinCircle() {
        return showWeixinCircle;
    }

    public boolean getShowSina() {
        return showSina;
    }

    public boolean getShowQzone() {
        return showQzone;
    }

    public boolean getShowCopyUrl() {
        return showCopyUrl;
    }

    public boolean getShowQq() {
        return showQq;
    }

    public boolean getMine() {
        return mine;
    }
}
