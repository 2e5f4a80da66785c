/*
 * Wraps one MediaBean as a shareable item and answers the share listener's queries (lock state,
 * share URL, save permission) from that bean, treating a null bean as unlocked with no URL. It
 * also carries per-share options set by the caller: a repost media id, whether to show the repost
 * button, and whether the share started from the current user's homepage repost tab.
 */
package com.renvozo.meipaimv.community.share.bean;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.bean.listener.OnMediaShareListener;

public final class ShareMedia implements OnMediaShareListener {
    public static final String EXTRA_MEDIA_ID = "mediaId";
    private final MediaBean mMediaBean;
    private long mRepostMediaId;
    private boolean mNeedShowRepostButton = true;
    //是否是来自于 我主页的转发列表
    private boolean mIsFromMyHomepageRepostTab = false;

    public ShareMedia(MediaBean mediaBean) {
        this(mediaBean, true);
    }

    /**
     * The flag is stored as given, but isNeedShowRepostButton still hides the button for locked
     * media.
     */
    public ShareMedia(MediaBean mediaBean, boolean isNeedShowRepostButton) {
        mMediaBean = mediaBean;
        mNeedShowRepostButton = isNeedShowRepostButton;
    }

    @Override
    public boolean isLocked() {
        // A null bean and a null lock value both count as unlocked.
        return mMediaBean != null && mMediaBean.getLocked() != null ? mMediaBean.getLocked() : false;
    }

    public MediaBean getMediaBean() {
        return mMediaBean;
    }

    @Override
    public boolean isAllowToSaveVideo() {
        // Saving the video is never offered for a media share.
        return false;
    }

    public long getRepostMediaId() {
        return mRepostMediaId;
    }

    public void setRepostMediaId(long repostMediaId) {
        this.mRepostMediaId = repostMediaId;
    }

    public boolean isNeedShowRepostButton() {
        // Locked media never shows the repost button, whatever flag was passed to the constructor.
        return !isLocked() && mNeedShowRepostButton;
    }

    @Override
    public String getShareUrl() {
        return mMediaBean != null ? mMediaBean.getUrl() : null;
    }

    public boolean isMine() {
        // True only when the bean, its user and the user's id are all present and that id equals
        // the logged-in account's uid.
        boolean isMine = false;
        if (mMediaBean != null) {
            UserBean userBean = mMediaBean.getUser();
            if (userBean != null) {
                long uid = AccountHelper.getOauthBean().getUid();
                if (userBean.getId() != null && userBean.getId() == uid) {
                    isMine = true;
                }
            }
        }
        return isMine;
    }

    public boolean isIsFromMyHomepageRepost() {
        return mIsFromMyHomepageRepostTab;
    }

    public void setIsFromMyHomepageRepostTab(boolean isFormMyHomePageRepostTab) {
        this.mIsFromMyHomepageRepostTab = isFormMyHomePageRepostTab;
    }
}
