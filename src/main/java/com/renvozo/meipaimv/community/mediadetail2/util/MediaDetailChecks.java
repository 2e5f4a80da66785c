/*
 * Stateless predicates that the media-detail screen uses to decide on auto-play, paging, comment
 * ownership, comment permission and media identity. Most of them read MediaBean, CommentBean or
 * MediaData and compare user ids with AccountHelper's login user id. canComment chains into
 * isCommentForbidden, isSpecialMedia into getMediaType, and isOtherUsersMedia into isOwnMedia.
 * Null input mostly yields false, but isCommentForbidden returns true for a null media.
 */
package com.renvozo.meipaimv.community.mediadetail2.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaPrivacyConfigBean;
import com.renvozo.meipaimv.bean.UnlikeParams;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.player.PlaybackFlag;
import com.renvozo.meipaimv.config.SettingConfig;

public class MediaDetailChecks {
    public static int getMediaType(@NonNull MediaBean mediaBean) {
        // Returns 1 for every bean, so isSpecialMedia is true for any media passed to it.
        return 1;
    }

    public static boolean isAutoPlayEnabled() {
        // True when the auto-play setting is on, or when off Wi-Fi with the PlaybackFlag enabled.
        // On Wi-Fi with the setting off, the result is false whatever the flag says.
        return (!NetworkUtils.isWifiConnected(BaseApplication.getApplication()) && PlaybackFlag.getAutoPlayEnabled())
                || SettingConfig.isAutoPlayEnabled();
    }

    public static boolean isNearLastItem(@NonNull LinearLayoutManager linearLayoutManager, int itemCount) {
        int LAST_ITEM_COUNT_THRESHOLD = 2;
        int lastVisibleItemIndex = linearLayoutManager.findLastVisibleItemPosition();
        // With 10 items, positions 8 and 9 count as near the end. findLastVisibleItemPosition
        // gives -1 when nothing is visible, which passes only when itemCount is 1 or less.
        return lastVisibleItemIndex >= itemCount - LAST_ITEM_COUNT_THRESHOLD;
    }

    public static boolean hasSubComments(@Nullable CommentBean comment) {
        return comment != null && comment.getSub_comment() != null && comment.getSub_comment().size() > 0;
    }

    public static boolean isOwnComment(MediaBean mediaBean, CommentBean comment) {
        boolean isOwnComment = false;
        if (mediaBean != null && comment != null) {
            long loginUserId = AccountHelper.getLoginUserId();
            // Sham comments are never treated as own, whoever wrote them.
            if (!comment.isSham()) {
                //如果是自己的作品，则判断评论和作品作者的用户id是否和loginUserId相同
                // 如果是别人的作品，则判断评论的作者用户id是否和loginUserId相同
                UserBean userBean = mediaBean.getUser();
                // The media author is checked first, so the author of the media counts every
                // non-sham comment on it as their own. The null check on the boxed id must stay
                // ahead of the comparison, because unboxing a null id would throw.
                if (userBean != null && userBean.getId() != null && userBean.getId() == loginUserId) {
                    isOwnComment = true;
                } else {
                    // For someone else's media, ownership falls back to the comment author's id.
                    userBean = comment.getUser();
                    if (userBean != null && userBean.getId() != null && userBean.getId() == loginUserId) {
                        isOwnComment = true;
                    }
                }
            }
        }
        return isOwnComment;
    }

    public static boolean isSameMedia(@Nullable MediaBean mineMedia, @Nullable MediaBean otherMedia) {
        boolean isSame = false;
        if (mineMedia != null && otherMedia != null) {
            if (mineMedia.getId() != null && otherMedia.getId() != null) {
                // Ids are compared with equals, so two distinct beans carrying the same id value
                // match. A null id on either side gives false.
                isSame = mineMedia.getId().equals(otherMedia.getId());
            }
        }
        return isSame;
    }

    public static boolean hasValidDataId(@Nullable MediaData mediaData) {
        // A data id of zero or below is treated as invalid.
        return mediaData != null && mediaData.getDataId() > 0;
    }

    public static boolean shouldShowComment(MediaData mediaData, CommentData comment) {
        boolean shouldShow = mediaData != null && comment != null;
        // Only top hot comments face the extra check, which requires the media to allow showing
        // the top hot comment time. All other comments show whenever both arguments are non-null.
        if (shouldShow && comment.isTopHotComment()) {
            shouldShow = mediaData.isCanShowTopHotCommentTime() && comment.isTopHotComment();
        }
        return shouldShow;
    }

    public static boolean isSpecialMedia(@NonNull MediaBean mediaBean) {
        return getMediaType(mediaBean) == 1;
    }

    public static boolean isVideoData(@Nullable MediaData mediaData) {
        // This applies the same positive-id rule as hasValidDataId and additionally requires the
        // type to be 16.
        return mediaData != null && mediaData.getDataId() > 0 && mediaData.getType() == 16;
    }

    public static boolean isOwnMedia(@NonNull MediaBean mediaBean) {
        // A media with a non-positive user id is never own, even if the login id happens to hold
        // the same value.
        return mediaBean.getUserId() > 0 && mediaBean.getUserId() == AccountHelper.getLoginUserId();
    }

    public static boolean hasUnlikeParam(@NonNull MediaData mediaData) {
        boolean hasUnlikeParam = false;
        UnlikeParams unlikeParams = mediaData.getUnlikeParams();
        if (unlikeParams != null) {
            // The params count only when their text is non-empty and they belong to this exact
            // data id. For example, params for media 7 attached to data 8 give false.
            hasUnlikeParam = !TextUtils.isEmpty(unlikeParams.getUnlikeParam())
                    && unlikeParams.getMediaId() == mediaData.getDataId();
        }
        return hasUnlikeParam;
    }

    public static boolean canComment(@Nullable MediaBean media) {
        // The checks run in a fixed order: a missing media or config denies, a comment ban denies,
        // a null or non-1 stranger flag allows. With the flag at 1, only the author or a followed
        // user may comment.
        if (media == null) {
            return false;
        }

        MediaPrivacyConfigBean privacyConfigBean = media.getPrivacy_config();
        // A missing privacy config denies here, even though isCommentForbidden alone would treat
        // it as not forbidden.
        if (privacyConfigBean == null) {
            return false;
        }

        if (MediaDetailChecks.isCommentForbidden(media)) {
            return false;
        }

        if (privacyConfigBean.getForbid_stranger_comment() == null) {
            return true;
        }

        if (privacyConfigBean.getForbid_stranger_comment().intValue() != 1) {
            return true;
        }

        UserBean userBean = media.getUser();
        if (userBean != null) {
            long accountId = AccountHelper.getLoginUserId();
            if (userBean.getId() != null && accountId == userBean.getId()) {
                return true;
            }

            // followed_by is read from the media author's bean, and a null value counts as not
            // followed.
            if (userBean.getFollowed_by() != null && userBean.getFollowed_by()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是他人作品
     *
     * @return true，是他人作品
     */
    public static boolean isOtherUsersMedia(@NonNull MediaData mediaData) {
        MediaBean mediaBean = mediaData.getMediaBean();
        // A null media bean yields false, so unknown ownership is not reported as someone else's
        // media.
        return mediaBean != null && !MediaDetailChecks.isOwnMedia(mediaBean);
    }

    /**
     * 是否禁止了评论
     */
    public static boolean isCommentForbidden(MediaBean mediaBean) {
        // The flag starts as forbidden so that a null media returns true. Any non-null media is
        // forbidden only when forbid_comment equals 1.
        boolean isForbidden = true;
        if (mediaBean != null) {
            MediaPrivacyConfigBean privacyConfigBean = mediaBean.getPrivacy_config();
            if (privacyConfigBean == null) {
                isForbidden = false;
            } else {
                if (privacyConfigBean.getForbid_comment() == null
                        || privacyConfigBean.getForbid_comment().intValue() != 1) {
                    isForbidden = false;
                }
            }
        }
        return isForbidden;
    }
}
