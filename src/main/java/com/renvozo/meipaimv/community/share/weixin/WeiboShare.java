/*
 * Shares media or a user's homepage to Sina Weibo by starting WeiboShareProxyActivity with an
 * optional image path and a caption. Media shares go straight to shareWithWeibo without an image;
 * other shares first run a cover-image task whose callback supplies the image. The instance
 * registers on EventBus in its constructor and receives PlatformShareEvent results on the main
 * thread, turning result 1 into a success event, a toast and the success callback. release() must
 * therefore be called to unregister. installSdk separately configures the Weibo SDK from the
 * platform config.
 */
package com.renvozo.meipaimv.community.share.weixin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeiboConfig;
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccountEnum;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.ShareDictBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.ShareCoverPicTask;
import com.renvozo.meipaimv.community.share.bean.ShareUser;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.event.EventShareResult;
import com.renvozo.meipaimv.community.share.event.PlatformShareEvent;
import com.renvozo.meipaimv.community.share.sina.weibo.WeiboShareProxyActivity;
import com.renvozo.meipaimv.community.share.util.ShareStatisticsReporter;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.community.share.util.UtmUrlUtils;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.framework.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享到新浪微博
 */
public class WeiboShare extends BaseSharer {

    private ShareCoverPicTask.OnLoadCoverPicTaskListener imageCallback = new ShareCoverPicTask.OnLoadCoverPicTaskListener() {
        @Override
        public void onCoverPicLoaded(String image_url, int type) {
            // Only results of type 3, the value passed to startShareTask, with a non-empty path
            // continue; others are dropped silently.
            if (TextUtils.isEmpty(image_url) || type != 3) {
                return;
            }
            FragmentActivity activity = ShareUtils.getAliveActivity(WeiboShare.this.activity);
            if (activity != null) {
                // A null value means release() ran while the image was loading, so nothing is
                // shared.
                ShareArgsBean shareArgsBean = shareArgs;
                if (shareArgsBean != null) {
                    OnSharesListener onSharesListener = shareArgsBean.getShareListener();
                    shareWithWeibo(activity, onSharesListener, true, image_url);
                }
            }
        }
    };

    public WeiboShare(@NonNull Fragment fragment, @Nullable ShareCallback callback) {
        super(fragment, callback);
        // Registered here and unregistered only in release(); an instance that is never released
        // stays subscribed.
        EventBus.getDefault().register(this);
    }

    private void shareWithWeibo(FragmentActivity activity, OnSharesListener onSharesListener, boolean isWithImage, String image_url) {
        if (activity != null) {
            String shareUrl = null;
            String caption = null;
            // Media takes priority over the user branch, even when the listener is a ShareUser.
            MediaBean mediaBean = ShareUtils.getMediaBean(onSharesListener);
            if (mediaBean != null) {
                shareUrl = UtmUrlUtils.appendUtmMedium(mediaBean.getUrl(), 3);
                // The caption is the media's Weibo caption, a space, then the UTM-tagged media
                // URL.
                caption = mediaBean.getWeibo_share_caption() + " " + shareUrl;
                // The image is kept only when requested and non-empty; doShare passes false for
                // media, so media shares carry no image.
                if (!isWithImage || TextUtils.isEmpty(image_url)) {
                    image_url = null;
                }
            } else if (onSharesListener instanceof ShareUser) {
                UserBean userBean = ((ShareUser) onSharesListener).getUserBean();
                shareUrl = UtmUrlUtils.appendUtmMedium(userBean.getUrl(), 3);

                String title = "";
                ShareDictBean shareDict = userBean.getWeibo_share_dict();
                if (shareDict != null) {
                    title = shareDict.getTitle();
                }
                // With no share dictionary the title is empty, so the caption is a single space
                // followed by the tagged URL.
                caption = title + " " + shareUrl;
            } else {
                // For a listener that is neither media nor user, caption stays null and the image
                // is cleared, so nothing is started.
                image_url = null;
            }

            // Without SSO the image is dropped and only the caption is shared.
            if (!isSsoAvailable()) {
                image_url = null;
            }
            // The proxy activity is started from the fragment only when a caption or an image
            // remains.
            if (!TextUtils.isEmpty(caption) || !TextUtils.isEmpty(image_url)) {
                WeiboShareProxyActivity.startWeiboShare(fragment, image_url, caption);
            }
        }
    }

    public static boolean isSsoAvailable() {
        // A static check against the application context, so it can be made without a sharer
        // instance.
        return PlatformWeiboSSOShare.a(BaseApplication.b());
    }

    public static void installSdk(Context context) {
        // The returned object is cast to PlatformSinaWeiboConfig; any other type throws
        // ClassCastException.
        PlatformSinaWeiboConfig weiboConfig = (PlatformSinaWeiboConfig) com.renvozo.libmtsns.framwork.a_2.a(context, PlatformWeiboSSOShare.class);
        String scope = weiboConfig.getScope();
        // A fixed scope list is used when the config supplies none.
        if (TextUtils.isEmpty(scope)) {
            scope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write," +
                    "statuses_to_me_read,invitation_write";
        }
        AuthInfo authInfo = new AuthInfo(context, weiboConfig.getAppKey(), weiboConfig.getRediretUrl(), scope);
        WbSdk.install(context, authInfo);
    }

    @Override
    protected boolean isAvailable() {
        // Always true, so share() always stores the arguments and calls doShare.
        return true;
    }

    @Override
    public void release() {
        // Unregistered before the base class clears the callback and arguments.
        EventBus.getDefault().unregister(this);
        super.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlatformShareResult(PlatformShareEvent platformShareEvent) {
        // Events for any other platform value are ignored. Result 1 is handled as success, result
        // 2 toasts a non-empty message, and any other result does nothing.
        if (platformShareEvent.getPlatform() == 3) {
            switch (platformShareEvent.getResult()) {
                case 1: {
                    ShareArgsBean shareArgsBean = shareArgs;
                    // Success is dropped when shareArgs is null, e.g. after release().
                    if (shareArgsBean != null) {
                        EventShareResult eventShareResult = new EventShareResult();
                        eventShareResult.setShareListener(shareArgsBean.getShareListener());
                        eventShareResult.setResultCode(EventShareResult.SharePlatform.sina.ordinal());
                        EventBus.getDefault().post(eventShareResult);
                        UiHelper.showToastById(R.string.share_success);
                        notifySuccess();
                    }
                }
                break;
                case 2: {//分享新浪微博失败
                    String errorInfo = platformShareEvent.getMessage();
                    if (!TextUtils.isEmpty(errorInfo)) {
                        UiHelper.showDefaultToast(errorInfo);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void doShare(@NonNull ShareArgsBean shareArgs) {
        ShareStatisticsReporter.reportShare(AccountEnum.WEIBO, shareArgs);
        MediaBean mediaBean = ShareUtils.getMediaBean(shareArgs.getShareListener());
        if (mediaBean != null) {
            //分享视频，直接分享, 无需下载视频封面
            shareWithWeibo(activity, shareArgs.getShareListener(), false, null);
        } else {
            // Non-media shares wait for the cover image; imageCallback then calls shareWithWeibo
            // with the image path.
            ShareUtils.startShareTask(activity, shareArgs.getShareListener(), 3, imageCallback);
        }
    }
}
