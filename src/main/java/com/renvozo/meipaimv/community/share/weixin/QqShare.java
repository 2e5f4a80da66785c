/*
 * Shares either a user's homepage or a media item to QQ friends through PlatformTencent. doShare
 * reports the share to statistics, then shareContent builds the request right away. The title and
 * caption come from the user's QQ share dictionary or the media's QQ captions, with generated text
 * as the fallback. bindAndShare attaches tencentListener before sending, and that listener turns a
 * zero result for action 1009 into a success event, a toast and the success callback. release
 * calls the platform's b() before the base class clears its state.
 */
package com.renvozo.meipaimv.community.share.weixin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.meipaimv.account.AccountEnum;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.ShareDictBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.ShareCoverPicTask;
import com.renvozo.meipaimv.community.share.bean.ShareUser;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.event.EventShareResult;
import com.renvozo.meipaimv.community.share.util.ShareStatisticsReporter;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.community.share.util.UtmUrlUtils;
import com.renvozo.meipaimv.framework.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享到QQ好友
 */
public class QqShare extends BaseSharer {

    /**
     * Only the overload that receives a result object acts; the other two overloads are empty.
     */
    private com.renvozo.libmtsns.framwork.i.b tencentListener = new com.renvozo.libmtsns.framwork.i.b() {
        @Override
        public void a(com.renvozo.libmtsns.framwork.i.a_2 iPlatformMethod, int i) {

        }

        @Override
        public void a(com.renvozo.libmtsns.framwork.i.a_2 iPlatformMethod, int i, com.renvozo.libmtsns.framwork.b.b baseResult, Object... objects) {
            // Copied into a local so the null check and the event use one value; after release()
            // the field is null and late results are dropped.
            ShareArgsBean shareArgsBean = shareArgs;
            // Results from other platform classes are ignored by comparing simple class names.
            if (shareArgsBean != null && PlatformTencent.class.getSimpleName().equals(iPlatformMethod.getClass().getSimpleName())) {
                if (i == 1009) {// 分享到QQ好友
                    // A result code of zero counts as success; any other code only shows the
                    // returned message as a toast when there is one, and the callback is not
                    // notified.
                    if (baseResult.b() == 0) {
                        EventShareResult eventShareResult = new EventShareResult();
                        eventShareResult.setResultCode(EventShareResult.SharePlatform.qq.ordinal());
                        eventShareResult.setShareListener(shareArgsBean.getShareListener());
                        EventBus.getDefault().post(eventShareResult);
                        UiHelper.showToastById(R.string.share_success);
                        notifySuccess();
                    } else if (!TextUtils.isEmpty(baseResult.a())) {
                        UiHelper.showDefaultToast(baseResult.a());
                    }
                }
            }
        }

        @Override
        public void a(com.renvozo.libmtsns.framwork.i.a_2 iPlatformMethod, int i, int i1) {

        }
    };


    public QqShare(@NonNull Fragment fragment, @Nullable ShareCallback callback) {
        super(fragment, callback);
    }

    private void shareContent(OnSharesListener onSharesListener) {
        // When no alive activity is returned, the share silently does nothing.
        FragmentActivity activity = ShareUtils.getAliveActivity(this.activity);
        if (activity != null) {
            String shareUrl = onSharesListener.getShareUrl();
            // User shares are built from the user bean; every other listener is treated as media
            // and needs a non-empty share URL.
            if (onSharesListener instanceof ShareUser) {
                ShareDictBean userShareDict;
                UserBean userBean = ((ShareUser) onSharesListener).getUserBean();
                // A user with a null id or an id of 0 or less gets the network error toast instead
                // of a share.
                if (userBean != null && userBean.getId() != null && userBean.getId() > 0) {
                    com.renvozo.libmtsns.framwork.i.a_2 iPlatform = com.renvozo.libmtsns.framwork.a_2.a(activity, PlatformTencent.class);
                    PlatformTencent.h h = new PlatformTencent.h();
                    h.d = UtmUrlUtils.appendUtmMedium(userBean.getUrl(), 6);
                    String title = null;
                    String caption = null;
                    if ((userShareDict = userBean.getQq_share_dict()) != null) {
                        title = userShareDict.getTitle();
                        caption = userShareDict.getCaption();
                    }
                    // The caption falls back to the generated user caption when the dictionary has
                    // none; the title stays null when the user has no QQ share dictionary.
                    h.c = TextUtils.isEmpty(caption) ? ShareUtils.getUserShareCaption(onSharesListener) : caption;
                    h.b = title;
                    h.l = userBean.getShare_pic();
                    h.f = true;
                    h.k = true;
                    bindAndShare(iPlatform, h);
                } else {
                    UiHelper.showToastById(R.string.error_network);
                }
            } else {
                // Checked before the platform is looked up, so a missing URL only shows a toast
                // and nothing is sent.
                if (TextUtils.isEmpty(shareUrl)) {
                    UiHelper.showToastById(R.string.share_video_url_not_exists);
                    return;
                }
                com.renvozo.libmtsns.framwork.i.a_2 iPlatform = com.renvozo.libmtsns.framwork.a_2.a(activity, PlatformTencent.class);
                PlatformTencent.h h = new PlatformTencent.h();
                h.d = UtmUrlUtils.appendUtmMedium(shareUrl, 6);
                MediaBean mediaBean = ShareUtils.getMediaBean(onSharesListener);
                String qqShareCaption = null;
                String qqShareSubCaption = null;
                String userName = null;
                // Without a media bean the cover stays unset, the title falls back to online text
                // built from a null user name, and the sub caption becomes a single space.
                if (mediaBean != null) {
                    UserBean userBean = mediaBean.getUser();
                    if (userBean != null) {
                        userName = userBean.getScreen_name();
                    }
                    h.l = ShareCoverPicTask.getCoverPicUrl(mediaBean);
                    qqShareCaption = mediaBean.getQq_share_caption();
                    qqShareSubCaption = mediaBean.getQq_share_sub_caption();
                }
                h.b = TextUtils.isEmpty(qqShareCaption) ? ShareUtils.buildOnlineText(userName) : qqShareCaption;
                h.c = TextUtils.isEmpty(qqShareSubCaption) ? " " : qqShareSubCaption;
                bindAndShare(iPlatform, h);
            }
        }
    }

    private void bindAndShare(com.renvozo.libmtsns.framwork.i.a_2 iPlatform, com.renvozo.libmtsns.framwork.i.a_2.b h) {
        // The listener is attached before the request is sent so that the result reaches
        // tencentListener.
        iPlatform.a(tencentListener);
        iPlatform.b(h);
    }

    @Override
    public void release() {
        // Looked up while activity is still set, because super.release() nulls it afterwards.
        com.renvozo.libmtsns.framwork.i.a_2 iPlatform = com.renvozo.libmtsns.framwork.a_2.a(activity, PlatformTencent.class);
        if (iPlatform != null) {
            iPlatform.b();
        }
        super.release();
    }

    @Override
    protected boolean isAvailable() {
        // When this returns false, share() stops before doShare, so no statistics are reported and
        // shareArgs is not updated.
        return ShareUtils.isQqInstalled(true);
    }

    @Override
    protected void doShare(@NonNull ShareArgsBean shareArgsBean) {
        // Reported before any content checks, so a share that later stops on a missing URL or an
        // invalid user is still counted.
        ShareStatisticsReporter.reportShare(AccountEnum.QQ, shareArgsBean);
        shareContent(shareArgsBean.getShareListener());
    }
}
