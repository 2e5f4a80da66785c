/*
 * Static helpers for the share flow. They pull the media or user bean out of a share listener,
 * check that an activity is still usable, confirm and carry out media deletion, start the
 * cover-loading share task, test whether WeChat or QQ is installed, copy links to the clipboard,
 * and build the caption for sharing a user. Most helpers take the context from BaseApplication and
 * report problems through UiHelper toasts rather than return values. Deletion runs from the public
 * overload to the private one, then through a confirmation dialog, to MediaApi.destroyMedia with a
 * VideoDeleter handling the result.
 */
package com.renvozo.meipaimv.community.share.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.MediaApi;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.listener.MediaUnlockListener;
import com.renvozo.meipaimv.community.feedline.utils.VideoDeleter;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.ShareCoverPicTask;
import com.renvozo.meipaimv.community.share.bean.ShareMedia;
import com.renvozo.meipaimv.community.share.bean.ShareUser;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.framework.R;

public class ShareUtils {

    /**
     * Returns null for a null activity, a finishing one, or, from API 17, a destroyed one. The
     * version check comes first because isDestroyed exists only from API 17.
     */
    public static FragmentActivity getAliveActivity(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * Only a ShareMedia listener yields a bean; any other listener, or null, gives null.
     */
    public static MediaBean getMediaBean(OnSharesListener onSharesListener) {

        MediaBean mediaBean = null;

        if (onSharesListener instanceof ShareMedia) {
            mediaBean = ((ShareMedia) onSharesListener).getMediaBean();
        }
        return mediaBean;
    }

    /**
     * A null title becomes an empty string, so the formatted text never contains "null".
     */
    public static String buildOnlineText(String title) {
        return String.format(BaseApplication.getContext()
                .getResources()
                .getString(R.string.share_common_online_text), title == null ? "" : title);
    }

    /**
     * 删除媒体
     */
    private static void deleteMedia(final FragmentActivity activity, final FragmentManager fragmentManager,
                                    final MediaBean mediaBean, final MediaUnlockListener mediaUnlockListener) {
        // Repeats the guard of the public overload before any dialog is built.
        if (mediaBean == null || getAliveActivity(activity) == null) {
            return;
        }
        // The network is checked once before showing the confirmation and again inside the click
        // handler, because the connection can drop while the dialog is open.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) {
            CommonAlertDialogFragment.AlertDialogBuilder builder = new CommonAlertDialogFragment.AlertDialogBuilder(
                    activity);
            CommonAlertDialogFragment alertDialogFragment = builder.setMessage(R.string.ensure_delete)
                    .setPositiveButton(R.string.button_sure, new CommonAlertDialogFragment.ButtonClickListener() {

                        @Override
                        public void onClick(int which) {
                            if (NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) {
                                MediaApi mediaApi = new MediaApi(AccountHelper.getOauthBean());
                                // VideoDeleter receives the delete result and holds the activity,
                                // fragment manager, media and unlock listener it needs to react to
                                // it.
                                mediaApi.destroyMedia(mediaBean.getId().longValue(),
                                        new VideoDeleter(activity, fragmentManager, mediaBean,
                                                mediaUnlockListener));
                            } else {
                                UiHelper.showDefaultToast(
                                        BaseApplication.getContext().getResources().getString(R.string.error_network));
                            }
                        }
                    })
                    .create();
            alertDialogFragment.show(fragmentManager, CommonAlertDialogFragment.TAG);
        } else {
            UiHelper.showDefaultToast(BaseApplication.getContext().getResources().getString(R.string.error_network));
        }

    }

    public static void deleteMedia(final FragmentActivity activity, final MediaBean mediaBean,
                                   final MediaUnlockListener mediaUnlockListener) {
        if (mediaBean == null || getAliveActivity(activity) == null) {
            return;
        }
        // The fragment manager is taken only after the liveness check, so it is never read from a
        // finishing or destroyed activity.
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        deleteMedia(activity, fragmentManager, mediaBean, mediaUnlockListener);
    }

    /**
     * Prefers the owner of the shared media. It falls back to the bean of a ShareUser listener,
     * and otherwise returns null.
     */
    public static UserBean getUserBean(OnSharesListener onSharesListener) {

        UserBean userBean = null;

        MediaBean mediaBean = getMediaBean(onSharesListener);
        if (mediaBean != null) {
            userBean = mediaBean.getUser();
        } else {
            ShareUser shareUser = getShareUser(onSharesListener);
            if (shareUser != null) {
                userBean = shareUser.getUserBean();
            }
        }

        return userBean;
    }

    /**
     * 分享动态（片段）
     *
     * @param onSharesListener 分享的内容实体
     */
    public static void startShareTask(FragmentActivity activity, OnSharesListener onSharesListener,
                                      int shareType, ShareCoverPicTask.OnLoadCoverPicTaskListener mVideoLoadCoverPicTaskListener) {
        // Uses these defaults: no mini program, cover generation on, no cover URL, and
        // downloadCover set to true.
        startShareTask(activity, onSharesListener, shareType, mVideoLoadCoverPicTaskListener, false, true, null, true);
    }

    /**
     * Returns silently when there is no activity or no callback. A listener that is neither
     * ShareUser nor ShareMedia, or one whose bean is null, starts no task.
     */
    public static void startShareTask(FragmentActivity activity, OnSharesListener onSharesListener,
                                      int shareType, ShareCoverPicTask.OnLoadCoverPicTaskListener mVideoLoadCoverPicTaskListener,
                                      boolean isUseMiniProgram, boolean needCover, String coverUrl, boolean downloadCover) {

        if (activity == null) {
            return;
        }
        // 如果没有回调接口
        if (mVideoLoadCoverPicTaskListener == null) {
            return;
        }
        BaseBean share = null;
        if (onSharesListener instanceof ShareUser) {
            share = ((ShareUser) onSharesListener).getUserBean();
        } else if (onSharesListener instanceof ShareMedia) {
            share = ((ShareMedia) onSharesListener).getMediaBean();
        }

        // 获取要分享的内容
        if (share != null) {
            ShareCoverPicTask mShareCoverPicTask = new ShareCoverPicTask(activity, shareType,
                    mVideoLoadCoverPicTaskListener);
            mShareCoverPicTask.setMiniProgram(isUseMiniProgram);
            mShareCoverPicTask.setGenerateCover(needCover);
            mShareCoverPicTask.setPicUrl(coverUrl);
            mShareCoverPicTask.setProgressMessage(BaseApplication.getApplication().getString(R.string.sharing));
            // The task receives the bean to share and reports through the cover-pic listener
            // passed to its constructor.
            mShareCoverPicTask.execute(share);
        }
    }

    /**
     * Throws IllegalArgumentException, checking the arguments first and then their listener, so
     * callers can fail fast before building a menu.
     */
    public static void checkShareArgs(ShareArgsBean shareArgsBean) {

        if (shareArgsBean == null) {
            throw new IllegalArgumentException(" ShareArgsBean must be no null ");
        }
        if (shareArgsBean.getShareListener() == null) {
            throw new IllegalArgumentException(" OnSharesListener must be no null ");
        }
    }

    /**
     * 判断是否安装微信
     *
     * @param isNeedTips 未安装时是否提示
     */
    public static boolean isWeixinInstalled(boolean isNeedTips) {
        // Passing null as the tip makes isAppInstalled skip the toast when WeChat is missing.
        return isAppInstalled(isNeedTips ? BaseApplication.getContext().getResources().getString(R.string.share_uninstalled_weixin) : null, "com.tencent.mm");
    }

    /**
     * 判断是否安装QQ
     *
     * @param isNeedTips 未安装时是否提示
     */
    public static boolean isQqInstalled(boolean isNeedTips) {
        return isAppInstalled(isNeedTips ? BaseApplication.getContext().getResources().getString(R.string.share_uninstalled_qq) : null, "com.tencent.mobileqq");
    }

    private static boolean isAppInstalled(String ms, String packageName) {
        //判断是否安装应用
        PackageInfo packageInfo = null;
        try {
            // A NameNotFoundException leaves packageInfo null, so a missing package is reported as
            // false rather than thrown.
            packageInfo = BaseApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo == null) {
            if (!TextUtils.isEmpty(ms)) {
                //提示
                UiHelper.showDefaultToast(ms);
            }

            return false;
        } else {
            return true;
        }

    }

    /**
     * 复制链接
     *
     * @return 复制成功/失败
     */
    public static boolean copyUrl(String url) {
        //复制分享地址
        boolean isCopySuccess = false;
        // A null URL shows an error toast and returns false. An empty string is not rejected and
        // is still copied.
        if (url == null) {
            UiHelper.showToastById(R.string.error_copy_url);
        } else {
            ClipboardManager clip = (ClipboardManager) BaseApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // When the clipboard service is unavailable, the method returns false without any
            // toast.
            if (null != clip) {
                clip.setPrimaryClip(ClipData.newPlainText(null, url));
                UiHelper.showToastById(R.string.copy_url_successfully);
                isCopySuccess = true;
            }
        }

        return isCopySuccess;
    }

    public static ShareUser getShareUser(OnSharesListener onSharesListener) {
        return (onSharesListener instanceof ShareUser) ? (ShareUser) onSharesListener : null;
    }


    /**
     * Returns null unless the listener is a ShareUser. The caption is the "my homepage" text when
     * the shared user is the logged-in account. Otherwise it is the homepage caption formatted
     * with the user's screen name, which is an empty string when the bean is null.
     */
    public static String getUserShareCaption(OnSharesListener onSharesListener) {
        String shareContent = null;

        String userName;
        String title;
        ShareUser shareUser = getShareUser(onSharesListener);

        if (shareUser != null) {
            UserBean userBean = shareUser.getUserBean();
            if (userBean != null) {
                userName = userBean.getScreen_name();
            } else {
                userName = "";
            }

            // 分享自己
            long uid = AccountHelper.getOauthBean().getUid();
            // 当前登录用户分享自己的主页
            if (userBean != null && userBean.getId() != null && userBean.getId() == uid) {
                title = BaseApplication.getApplication().getResources().getString(R.string.share_myhomepage_caption);
            } else {
                // 分享他人
                title = String.format(BaseApplication.getApplication().getResources().getString(R.string.share_homepage_catpion), userName);
            }

            shareContent = title;
        }

        return shareContent;
    }

}
