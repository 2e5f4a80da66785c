/*
 * Shares a media item or a user profile to Weixin, in friend-feed mode or not, depending on
 * useFriendFeed. doShare reports the share and starts a cover-picture task; when the picture is
 * ready, shareCallback calls shareLink, which checks the file, fills a PlatformWeixin.k from the
 * share listener's bean and hands it to the platform through startShare. The platform then calls
 * weixinListener, which on a zero result posts an EventShareResult, shows a toast and notifies
 * success. setFriendFeedMode must be called before the share starts, because doShare, shareLink
 * and the result callback all read the flag.
 */
package com.renvozo.meipaimv.community.share.weixin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccountEnum;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.ShareDictBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.ShareCoverPicTask.OnLoadCoverPicTaskListener;
import com.renvozo.meipaimv.community.share.bean.ShareMedia;
import com.renvozo.meipaimv.community.share.bean.ShareUser;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.event.EventShareResult;
import com.renvozo.meipaimv.community.share.util.ShareStatisticsReporter;
import com.renvozo.meipaimv.community.share.util.ShareUrlUtils;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.community.share.util.UtmUrlUtils;
import com.renvozo.meipaimv.framework.R;

public class WeixinShareHandler extends BaseSharer {
    /**
     * Read by doShare, by the UTM value in shareLink and by the result event, so it has to be set
     * through setFriendFeedMode before sharing.
     */
    private boolean useFriendFeed = false;
    /**
     * Routes the loaded cover path back into shareLink, along with the mode value that doShare
     * passed to startShareTask.
     */
    private OnLoadCoverPicTaskListener shareCallback = new OnLoadCoverPicTaskListener() {
        @Override
        public void onCoverPicLoaded(String coverPicPath, int from) {
            shareLink(coverPicPath, from);
        }
    };

    public WeixinShareHandler(@NonNull Fragment fragment, @Nullable ShareCallback shareCallback) {
        super(fragment, shareCallback);
    }

    /**
     * Only the four-argument callback acts; the other two overloads ignore their calls.
     */
    private com.renvozo.libmtsns.framwork.i.b weixinListener = new com.renvozo.libmtsns.framwork.i.b() {
        @Override
        public void a(com.renvozo.libmtsns.framwork.i.a_2 socialLoginPlatform, int what, int errCode) {

        }

        @Override
        public void a(com.renvozo.libmtsns.framwork.i.a_2 socialPlatform, int what,
                      com.renvozo.libmtsns.framwork.b.b response, Object... para) {
            // Without share arguments there is no listener to put in the result event, so the
            // callback is dropped.
            ShareArgsBean shareArgsBean = shareArgs;
            if (shareArgsBean == null) {
                return;
            }

            // Reacts only when the calling platform's simple class name matches PlatformWeixin and
            // what is 3003 or 3010; every other callback is ignored.
            if (PlatformWeixin.class.getSimpleName().equals(socialPlatform.getClass().getSimpleName()) && (what == 3003 || what == 3010)) {
                switch (response.b()) {
                    // A result of 0 posts the event, shows the success toast and calls
                    // notifySuccess.
                    case 0:
                        EventShareResult event = new EventShareResult();
                        event.setShareListener(shareArgsBean.getShareListener());
                        // The event's result code is the ordinal of weixin in friend-feed mode and
                        // of weixin_pyq otherwise.
                        if (useFriendFeed) {
                            event.setResultCode(EventShareResult.SharePlatform.weixin.ordinal());
                        } else {
                            event.setResultCode(EventShareResult.SharePlatform.weixin_pyq.ordinal());
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);


                        UiHelper.showToastById(R.string.share_success);
                        notifySuccess();
                        break;
                    // A result of -1001 ends silently, with no toast.
                    case -1001:
                        break;
                    default:
                        // Any other result shows the response's message as a toast, but only when
                        // it has one.
                        if (!TextUtils.isEmpty(response.a())) {
                            UiHelper.showToast(response.a());
                        }

                        break;
                }

            }
        }

        @Override
        public void a(com.renvozo.libmtsns.framwork.i.a_2 socialSnsPlatform, int what) {

        }
    };

    /**
     * Registers weixinListener on the platform before passing it the built handler, so the result
     * callback is in place before the share runs.
     */
    private void startShare(com.renvozo.libmtsns.framwork.i.a_2 weixinPlatForm,
                            com.renvozo.libmtsns.framwork.i.a_2.b shareHandler) {
        weixinPlatForm.a(weixinListener);
        weixinPlatForm.b(shareHandler);
    }

    private void shareLink(String imagePath, int from) {
        // Does nothing unless the path is non-empty and from is 0 or 1, the two values doShare can
        // pass.
        if (!TextUtils.isEmpty(imagePath) && (from == 1 || from == 0)) {
            FragmentActivity topActivity = ShareUtils.getAliveActivity(activity);
            // Needs a live activity to get the platform; without one the share is dropped
            // silently.
            if (topActivity != null) {
                ShareArgsBean shareArgsBean = this.shareArgs;
                if (shareArgsBean == null) {
                    return;
                }
                // doShare passes 0 when useFriendFeed is false, so in that mode this flag is true
                // and the friend-feed captions are used; with useFriendFeed true, from is 1 and
                // the plain captions are used.
                boolean weixinFriendFeed = from == 0;
                OnSharesListener listener = shareArgsBean.getShareListener();
                // A missing cover file aborts with a toast: for a user share, a network error if
                // the user has no share picture and a thumbnail retry message otherwise; for any
                // other listener, a picture retry message.
                if (!com.renvozo.library.util.file.FileUtils.isFileExists(imagePath)) {
                    if (listener instanceof ShareUser) {
                        String userSharePic = null;
                        if (listener instanceof ShareUser) {
                            UserBean userBean = ((ShareUser) listener).getUserBean();
                            if (userBean != null) {
                                userSharePic = userBean.getShare_pic();
                            }
                        }

                        if (TextUtils.isEmpty(userSharePic)) {
                            UiHelper.showToastById(R.string.error_network);
                        } else {
                            UiHelper.showToastById(R.string.load_thumbnails_faild_retry);
                        }

                    } else {
                        UiHelper.showToastById(R.string.load_pic_faild_retry);
                    }
                    return;
                }
                if (listener != null) {
                    String shareUrl = listener.getShareUrl();
                    // Media shares must have a URL; user shares take their link from the UserBean
                    // further down instead.
                    if (listener instanceof ShareMedia) {
                        if (TextUtils.isEmpty(shareUrl)) {
                            UiHelper.showToastById(R.string.share_video_url_not_exists);
                            return;
                        }
                    }

                    // swxid is appended first, and appendUtmMedium later runs on the result.
                    shareUrl = ShareUrlUtils.appendSwxid(shareUrl);
                    MediaBean mediaBean = ShareUtils.getMediaBean(listener);
                    UserBean userBean = ShareUtils.getUserBean(listener);
                    // The screen name only feeds the fallback media title and may be null.
                    String name = userBean != null ? userBean.getScreen_name() : null;

                    com.renvozo.libmtsns.framwork.i.a_2 weixinPlatForm = com.renvozo.libmtsns.framwork.a_2.a(topActivity,
                            PlatformWeixin.class);

                    if (listener instanceof ShareMedia) {
                        String summary = null;
                        String title = null;
                        if (mediaBean != null) {
                            if (weixinFriendFeed) {
                                summary = mediaBean.getWeixin_friendfeed_share_sub_caption();
                                title = mediaBean.getWeixin_friendfeed_share_caption();
                            } else {
                                summary = mediaBean.getWeixin_share_sub_caption();
                                title = mediaBean.getWeixin_share_caption();
                            }
                        }
                        // With no caption from the bean, the title is the share_common_online_text
                        // format filled with the screen name; a null name is formatted as the text
                        // "null" rather than failing.
                        if (TextUtils.isEmpty(title)) {
                            title = String.format(BaseApplication.a().getResources().getString(R.string
                                    .share_common_online_text), name);
                        }

                        PlatformWeixin.k shareHandler = new PlatformWeixin.k();
                        // The UTM medium is 1 in friend-feed mode and 0 otherwise.
                        shareHandler.c = UtmUrlUtils.appendUtmMedium(shareUrl, useFriendFeed ? 1 : 0);
                        shareHandler.a = true;
                        shareHandler.k = true;
                        shareHandler.e = weixinFriendFeed;
                        shareHandler.l = imagePath;
                        shareHandler.m = title;
                        // The summary is set only when it is non-empty and is left unset
                        // otherwise.
                        if (!TextUtils.isEmpty(summary)) {
                            shareHandler.g = summary;
                        }
                        shareHandler.b = BaseApplication.a().getResources().getString(R.string
                                .share_uninstalled_weixin);

                        startShare(weixinPlatForm, shareHandler);

                    } else if (listener instanceof ShareUser) {
                        // ShareUtils.getUserBean may give no bean for this listener, and then the
                        // share stops without a toast.
                        if (userBean == null) {
                            return;
                        }
                        final PlatformWeixin.k shareHandler = new PlatformWeixin.k();
                        // A null or non-positive user id aborts with the network error toast.
                        if (userBean.getId() == null || userBean.getId() <= 0) {
                            UiHelper.showToastById(R.string.error_network);
                            return;
                        }

                        shareHandler.a = true;
                        shareHandler.k = true;
                        shareHandler.e = weixinFriendFeed;
                        String title = null;
                        String caption = null;
                        // In friend-feed mode only the title is read from the friend-feed dict, so
                        // a caption comes only from the plain dict.
                        if (weixinFriendFeed) {
                            ShareDictBean friendFeedDictBean = userBean.getWeixin_friendfeed_share_dict();
                            if (friendFeedDictBean != null) {
                                title = friendFeedDictBean.getTitle();
                            }
                        } else {
                            ShareDictBean shareDictBean = userBean.getWeixin_share_dict();
                            if (shareDictBean != null) {
                                title = shareDictBean.getTitle();
                                caption = shareDictBean.getCaption();
                            }
                        }
                        // An empty title falls back to ShareUtils.getUserShareCaption for the
                        // listener.
                        title = TextUtils.isEmpty(title) ? ShareUtils.getUserShareCaption(listener) : title;
                        shareHandler.m = title;
                        if (!TextUtils.isEmpty(caption)) {
                            shareHandler.g = caption;
                        }
                        shareHandler.l = imagePath;

                        // Unlike the media branch, the link is read from the UserBean and then
                        // gets swxid and the UTM medium in the same order.
                        shareHandler.c = UtmUrlUtils.appendUtmMedium(ShareUrlUtils.appendSwxid(userBean.getUrl()),
                                useFriendFeed ? 1 : 0);
                        shareHandler.b = BaseApplication.a().getResources().getString(R.string
                                .share_uninstalled_weixin);

                        startShare(weixinPlatForm, shareHandler);
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        // Looks up the platform for the current activity and calls its b() before the base
        // release; a null platform is skipped.
        com.renvozo.libmtsns.framwork.i.a_2 weixinPlatForm = com.renvozo.libmtsns.framwork.a_2.a(activity,
                PlatformWeixin.class);
        if (weixinPlatForm != null) {
            weixinPlatForm.b();
        }
        super.release();
    }


    /**
     * Returns this so that it can be chained onto the constructor.
     */
    public WeixinShareHandler setFriendFeedMode(boolean isFriendFeed) {
        this.useFriendFeed = isFriendFeed;
        return this;
    }

    @Override
    protected void doShare(@NonNull ShareArgsBean shareArgsBean) {
        // Friend-feed mode reports under AccountEnum.WEIXIN and passes 1 to the cover task; the
        // other mode reports under WEIXIN_LINE and passes 0, and that value comes back to
        // shareLink as from.
        if (useFriendFeed) {
            ShareStatisticsReporter.reportShare(AccountEnum.WEIXIN, shareArgsBean);
            ShareUtils.startShareTask(activity, shareArgsBean.getShareListener(), 1, shareCallback);
        } else {
            ShareStatisticsReporter.reportShare(AccountEnum.WEIXIN_LINE, shareArgsBean);
            ShareUtils.startShareTask(activity, shareArgsBean.getShareListener(), 0, shareCallback);
        }
    }

    @Override
    protected boolean isAvailable() {
        // The sharer is available only when ShareUtils.isWeixinInstalled(true) returns true.
        return ShareUtils.isWeixinInstalled(true);
    }

}
