/*
 * Shares a user's homepage or a media item to QQ Zone in two stages. doShare reports statistics
 * and starts a cover-image task. The request is built later in handleImageResult, and only when
 * imageCallback delivers a non-empty path with the same type that was passed to startShareTask.
 * The image must exist as a file and media shares also need a share URL; captions fall back to
 * generated text. tencentListener recognises action 1008 and turns a zero result into a success
 * event, a toast and the success callback.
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

import java.util.ArrayList;

/**
 * 分享到QQ空间
 */
public class QzoneShare extends BaseSharer {

    private ShareCoverPicTask.OnLoadCoverPicTaskListener imageCallback = new ShareCoverPicTask.OnLoadCoverPicTaskListener() {
        @Override
        public void onCoverPicLoaded(String image_url, int type) {
            // Every task result goes through handleImageResult, which filters by type and path.
            handleImageResult(image_url, type);
        }
    };

    private com.renvozo.libmtsns.framwork.i.b tencentListener = new com.renvozo.libmtsns.framwork.i.b() {
        @Override
        public void a(com.renvozo.libmtsns.framwork.i.a_2 iPlatformMethod, int i) {

        }

        @Override
        public void a(com.renvozo.libmtsns.framwork.i.a_2 iPlatformMethod, int i, com.renvozo.libmtsns.framwork.b.b baseResult, Object... objects) {
            // Read into a local; a null value means release() has run, so late results are
            // dropped.
            ShareArgsBean shareArgsBean = shareArgs;
            // Results from other platform classes are ignored by comparing simple class names.
            if (shareArgsBean != null && PlatformTencent.class.getSimpleName().equals(iPlatformMethod.getClass().getSimpleName())) {
                if (i == 1008) {//分享到QQ空间回调
                    // A zero code is success; other codes only toast the returned message when
                    // there is one.
                    if (baseResult.b() == 0) {
                        EventShareResult eventShareResult = new EventShareResult();
                        eventShareResult.setResultCode(EventShareResult.SharePlatform.qq_zone.ordinal());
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


    public QzoneShare(@NonNull Fragment fragment, @Nullable ShareCallback callback) {
        super(fragment, callback);
    }

    private void handleImageResult(String image_url, int type) {
        // Results with an empty path, or with any type other than the 2 passed in doShare, are
        // ignored without a message.
        if (TextUtils.isEmpty(image_url) || type != 2) {
            return;
        }
        FragmentActivity activity = ShareUtils.getAliveActivity(this.activity);
        if (activity != null) {
            // Re-read here because the image arrives after doShare returned; if release() ran in
            // between, nothing is shared.
            ShareArgsBean shareArgsBean = shareArgs;
            if (shareArgsBean != null) {
                OnSharesListener onSharesListener = shareArgsBean.getShareListener();
                String shareUrl = onSharesListener.getShareUrl();
                // The path is accepted only if the file exists, so a failed download stops the
                // share with a retry toast.
                boolean isImageLoadSuccess = com.renvozo.library.util.file.FileUtils.isFileExists(image_url);
                if (onSharesListener instanceof ShareUser) {
                    // For user shares the image is checked before the user id, so a missing image
                    // wins over an invalid user.
                    if (!isImageLoadSuccess) {
                        UiHelper.showToastById(R.string.load_thumbnails_faild_retry);
                        return;
                    }
                    String homepageCaption = null;
                    ShareDictBean userShareDict;
                    UserBean userBean = ((ShareUser) onSharesListener).getUserBean();
                    // A user with a null id or an id of 0 or less gets the network error toast.
                    if (userBean != null && userBean.getId() != null && userBean.getId() > 0) {
                        ArrayList<String> imageList = new ArrayList<>();
                        imageList.add(image_url);
                        com.renvozo.libmtsns.framwork.i.a_2 iPlatform = com.renvozo.libmtsns.framwork.a_2.a(activity, PlatformTencent.class);

                        PlatformTencent.e e = new PlatformTencent.e();
                        e.e = true;
                        e.k = true;
                        e.d = imageList;
                        // The profile URL is tagged with a UTM medium before being sent with the
                        // single downloaded image.
                        e.c = UtmUrlUtils.appendUtmMedium(userBean.getUrl(), 2);
                        String title = null;
                        if ((userShareDict = userBean.getQzone_share_dict()) != null) {
                            title = userShareDict.getTitle();
                            homepageCaption = userShareDict.getCaption();
                        }
                        // The caption falls back to the generated user caption when the Qzone
                        // dictionary has none; the title stays null without a dictionary.
                        e.b = TextUtils.isEmpty(homepageCaption) ? ShareUtils.getUserShareCaption(onSharesListener) : homepageCaption;
                        e.a = title;
                        bindAndShare(iPlatform, e);
                    } else {
                        UiHelper.showToastById(R.string.error_network);
                    }
                } else {
                    // Media shares check the image before the URL, so a missing image takes
                    // priority in the toast shown.
                    if (!isImageLoadSuccess) {
                        UiHelper.showToastById(R.string.load_pic_faild_retry);
                        return;
                    }
                    if (TextUtils.isEmpty(shareUrl)) {
                        UiHelper.showToastById(R.string.share_video_url_not_exists);
                        return;
                    }

                    ArrayList<String> imageList = new ArrayList<>();
                    imageList.add(image_url);
                    MediaBean mediaBean = ShareUtils.getMediaBean(onSharesListener);
                    UserBean userBean = null;
                    String qZoneShareCaption = null;
                    String qZoneShareSubCaption = null;
                    // Without a media bean the user name stays null, the title falls back to
                    // online text built from null, and the sub caption stays null.
                    if (mediaBean != null) {
                        qZoneShareSubCaption = mediaBean.getQzone_share_sub_caption();
                        userBean = mediaBean.getUser();
                        qZoneShareCaption = mediaBean.getQzone_share_caption();
                    }
                    String userName = null;
                    if (userBean != null) {
                        userName = userBean.getScreen_name();
                    }
                    com.renvozo.libmtsns.framwork.i.a_2 iPlatform = com.renvozo.libmtsns.framwork.a_2.a(activity, PlatformTencent.class);
                    PlatformTencent.e e = new PlatformTencent.e();
                    e.d = imageList;
                    e.c = UtmUrlUtils.appendUtmMedium(shareUrl, 2);
                    e.a = TextUtils.isEmpty(qZoneShareCaption) ? ShareUtils.buildOnlineText(userName) : qZoneShareCaption;
                    // Unlike the QQ friend share, an empty sub caption is sent as null rather than
                    // a single space.
                    e.b = TextUtils.isEmpty(qZoneShareSubCaption) ? null : qZoneShareSubCaption;
                    bindAndShare(iPlatform, e);
                }
            }
        }
    }

    private void bindAndShare(com.renvozo.libmtsns.framwork.i.a_2 iPlatform, com.renvozo.libmtsns.framwork.i.a_2.b h) {
        // The listener must be attached before b(h) sends the request, or the result would not
        // reach tencentListener.
        iPlatform.a(tencentListener);
        iPlatform.b(h);
    }

    @Override
    protected boolean isAvailable() {
        return ShareUtils.isQqInstalled(true);
    }

    @Override
    protected void doShare(@NonNull ShareArgsBean shareArgs) {
        ShareStatisticsReporter.reportShare(AccountEnum.QZONE, shareArgs);
        // Nothing more happens until imageCallback fires; share() has already stored shareArgs,
        // which handleImageResult then reads.
        ShareUtils.startShareTask(activity, shareArgs.getShareListener(), 2, imageCallback);
    }

    @Override
    public void release() {
        // Looked up before super.release() nulls activity.
        com.renvozo.libmtsns.framwork.i.a_2 iPlatform = com.renvozo.libmtsns.framwork.a_2.a(activity, PlatformTencent.class);
        if (iPlatform != null) {
            iPlatform.b();
        }
        super.release();
    }
}
