/*
 * Shows a share dialog for one of three kinds of content, chosen from the launch intent: a user's
 * homepage (ShareUser), a web page passed in by a webview, or a media item (ShareMedia). onCreate
 * builds the views first and then reads the intent. The intent sets the title, cover image and an
 * editable caption. Pressing the repost button runs a network check and a length check, then
 * routes to the Sina API, the web share API or the Tencent SDK, depending on shareType and the
 * content kind. API errors can start a Sina or Facebook rebind, and a completed Sina bind arrives
 * over EventBus and retries the same share path. Tencent, Weixin and Sina SDK results come back
 * through shareListener after onActivityResult forwards them to SnsFramework.
 */
package com.renvozo.meipaimv.community.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.libmtsns.framwork.platform.SnsListener;
import com.renvozo.libmtsns.framwork.platform.SnsPlatform;
import com.renvozo.libmtsns.framwork.result.SnsResult;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.TextLengthUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.AccountWorkerProxy;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.api.MediaApi;
import com.renvozo.meipaimv.api.PageCursor;
import com.renvozo.meipaimv.api.UserApi;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.ShareDictBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.share.bean.ShareMedia;
import com.renvozo.meipaimv.community.share.bean.ShareUser;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;
import com.renvozo.meipaimv.community.share.event.EventShareResult;
import com.renvozo.meipaimv.community.share.event.ShareStateEvent;
import com.renvozo.meipaimv.community.share.type.ExternalShareType;
import com.renvozo.meipaimv.event.IdNameHolder;
import com.renvozo.meipaimv.event.PlatformHolder;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.util.EmojiUtils;
import com.renvozo.meipaimv.util.InputMethodUtils;
import com.renvozo.meipaimv.util.TopicUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享面板
 *
 */
public final class ShareDialogActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = ShareDialogActivity.class.getSimpleName();
    /**
     * Intent keys read in initFromIntent. Other extras (EXTRA_IS_FROM_WEBVIEW, shareType,
     * EXTRA_DISPLAY_SOURCE and the three webview extras) are read with literal keys instead.
     */
    public static String EXTRA_SHARE_OBJECT_KEY = "EXTRA_SHARE_OBJECT";
    public static String EXTRA_SHARE_PIC_PATH_KEY = "EXTRA_SHARE_PIC_PATH";
    public static String EXTRA_STATISTIC_ACTION_FROM_KEY = "EXTRA_STATISTIC_ACTION_FROM";
    public static String EXTRA_STATISTIC_FROM_ID_KEY = "EXTRA_STATISTIC_FROM_ID";

    /**
     * Colour of the counter while the caption is over the platform limit; the counter is only
     * shown in that state.
     */
    private final static int HIGHLIGHT_COLOR = Color.parseColor("#fa3e4b");

    /**
     * Only 2 and 3 are acted on. The title strings label them as Qzone and Sina Weibo. Any other
     * value, including the default 1, hides the title and makes the repost button do nothing.
     */
    private int shareType = 1; //分享给哪个平台
    private EditText inputEditText;
    private ImageView shareImage = null;  //分享文字的图片，也就是动态的第一帧
    private String picPath = null;  //分享图片的本地路径
    private Bitmap shareBitmap = null; //分享图片的Bitmap
    private MediaBean mShareMediaBean;
    /**
     * shareToSinaMedia and shareToQq do nothing while this is null. It is filled by initUserShare
     * or initMediaShare.
     */
    private String screenName = null; //分享对象的用户昵称
    /**
     * Set only by initUserShare and sent by shareToSinaUser. It stays 0 when no user id is known.
     */
    private long userId = 0;  //分享用户的id
    private UserBean userBean;
    private TextView wordCountView;
    private SnsPlatform platform;
    /**
     * Its runtime type picks the mode: ShareUser means a user share, and ShareMedia supplies the
     * media. It is also attached to the EventShareResult posted after a Sina media share succeeds.
     */
    private OnSharesListener shareObject = null;
    private ImageView rollFriendButton;
    private int statisticActionFrom;
    private long statisticFromId;
    private int displaySource;

    /**
     * The three webview fields below are filled only by initWebviewShare, which runs only when
     * this flag is set and the object is not a ShareUser.
     */
    private boolean isFromWebview; //是否来自webview
    private String webviewShareUrl; //webview分享的url
    private String webviewImageUrl; //webview分享的图片
    private String webviewShareDesc; //webview分享的描述

    /**
     * Runs the delayed rebind runnables. onDestroy clears it so a pending rebind never starts
     * after the screen is gone.
     */
    private final UiHandler mHandler = new UiHandler();

    /**
     * Has no overrides. It is created with the activity on the main thread, so posted runnables
     * run on the main looper, and being static the handler itself holds no reference to the
     * activity.
     */
    private static class UiHandler extends Handler {
    }

    /**
     * Must run after initViews: the switch below hides rollFriendButton, and the init* methods
     * write into shareImage and inputEditText.
     */
    private void initFromIntent(Intent intent) {
        shareObject = (OnSharesListener) intent.getSerializableExtra(EXTRA_SHARE_OBJECT_KEY);
        isFromWebview = intent.getBooleanExtra("EXTRA_IS_FROM_WEBVIEW", false);
        shareType = intent.getIntExtra("shareType", 1);
        // Media is only looked up for media shares. initMediaShare later finishes the activity if
        // it is still null.
        if (!(shareObject instanceof ShareUser) && !isFromWebview) { //如果分享的是用户和分享webview的不需要媒体
            mShareMediaBean = getShareMediaBean();
        }
        picPath = intent.getStringExtra(EXTRA_SHARE_PIC_PATH_KEY);
        TextView dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        TextView title = (TextView) findViewById(R.id.btn_repost_mv);

        String toTitle = null;
        // For Qzone media shares the platform name is formatted into a repost template instead.
        // For Sina, the same prefix is used for every content kind.
        String toSth = getResources().getString(R.string.share_to_without_dots);

        Context ctx = getApplicationContext();
        switch (shareType) {
            case 2:
                String QzoneText = ctx.getString(R.string.share_qzone);
                if (isShareUser()) {
                    toTitle = toSth + QzoneText;
                } else {
                    toTitle = String.format(ctx.getString(R.string.repost_video_to_other_share_platform), QzoneText);
                }
                rollFriendButton.setVisibility(View.GONE);
                break;
            case 3:
                toTitle = toSth + ctx.getString(R.string.share_sina_weibo);
                rollFriendButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // When shareType is neither 2 nor 3, toTitle stays null and the title view is hidden.
        if (TextUtils.isEmpty(toTitle)) {
            dialog_title.setVisibility(View.GONE);
        } else {
            dialog_title.setText(toTitle);
        }

        title.setText(R.string.share);

        // A ShareUser wins over the webview flag, so a user share sent from a webview still goes
        // through the user path.
        if (isShareUser()) {
            initUserShare();
        } else if (isFromWebview) {
            initWebviewShare();
        } else {
            initMediaShare();
        }

        // Statistic and display-source extras default to 0 when missing. They are stored only and
        // are not read again in this class.
        statisticActionFrom = intent.getIntExtra(EXTRA_STATISTIC_ACTION_FROM_KEY, 0);
        statisticFromId = intent.getLongExtra(EXTRA_STATISTIC_FROM_ID_KEY, 0);
        displaySource = intent.getIntExtra("EXTRA_DISPLAY_SOURCE", 0);
    }

    /**
     * Opens the third-party bind flow. Its completion comes back as a PlatformHolder event to
     * onEventThirdPlatformBind.
     */
    private void loginPlatform(AccountSdkPlatform platform) {
        AccountWorkerProxy.startThirdPlatformBind2(this, platform);
    }

    /**
     * 通过API进行网页分享
     *
     * @param type
     */
    private void shareViaWebApi(ExternalShareType type) {
        // Does nothing without a URL, so a webview launch that lacked EXTRA_WEBVIEW_SHARE_URL
        // makes the repost button silent. The edited caption text is sent as the description.
        if (!TextUtils.isEmpty(webviewShareUrl)) {
            String displayText = inputEditText.getText().toString();
            new CommonApi(AccountHelper.getOauthBean()).shareWeb(webviewShareUrl, webviewImageUrl, displayText, type, new ApiRequest<CommonBean>(getSupportFragmentManager()) {
                @Override
                public void onSuccess(int statusCode, CommonBean bean) {
                    super.onSuccess(statusCode, bean);
                    // The dialog closes only when the server reports a true result. A null bean or
                    // a false result keeps it open with a failure toast.
                    if (bean != null && bean.isResult()) {
                        showToastByResId(R.string.share_success);
                        finish();
                    } else {
                        UiHelper.showToastById(R.string.share_faild);
                    }

                }

                @Override
                public void onException(APIException e) {
                    if (e != null) {
                        showMessage(e.getErrorType());
                    }
                }

                @Override
                public void onErrorBean(ErrorBean rb) {
                    // Errors that arrive after the dialog started finishing are dropped, so no
                    // toast or rebind is started for a closing screen.
                    if (rb == null || isFinishing()) {
                        return;
                    }
                    // The processor check is taken before handleError runs. If no shared processor
                    // exists, the raw server message is also shown, so the user always gets some
                    // text.
                    boolean isCommonError = ErrorHandler.getInstance().hasProcessor(rb);
                    ErrorHandler.getInstance().handleError(rb);
                    if (!isCommonError) {
                        showMessage(rb.getError());
                    }
                    int errorCode = rb.getError_code();
                    // Codes 20905 and 20167 start a Facebook bind right away. Code 20199 first
                    // toasts and then starts a Sina bind 2000 ms later through mHandler, which
                    // gives the toast time to show.
                    switch (errorCode) {
                        case 20905:
                        case 20167:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginPlatform(AccountSdkPlatform.FACEBOOK);
                                }
                            });
                            break;
                        case 20199:
                            UiHelper.showToastById(R.string.error_sina_expired);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loginPlatform(AccountSdkPlatform.SINA);
                                }
                            }, 2000);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 更新分享的文字的内容
     *
     * @param userName
     * @param media
     */
    private void updateCaption(final String userName, final MediaBean media) {
        // Fills the input with a starting caption. Example: a Sina media share whose weibo caption
        // is empty or the literal "null", for another user's video, gets share_othervideo_sina
        // formatted with the author name and media URL. If caption stays null, the input is left
        // untouched.
        String caption = null;
        // A user share or webview share ignores media even if one is passed. A null media with
        // neither flag set leaves caption null.
        if (media == null || isShareUser() || isFromWebview) {
            if (isShareUser()) {
                if (userBean != null) {
                    if (shareType == 3) {
                        ShareDictBean shareDict = userBean.getWeibo_share_dict();
                        if (shareDict != null) {
                            caption = shareDict.getCaption();
                        }
                    } else if (shareType == 2) {
                        ShareDictBean shareDict = userBean.getQzone_share_dict();
                        if (shareDict != null) {
                            caption = shareDict.getCaption();
                        }
                    }
                    // 没有分享文字时，显示应用内设定的默认分享文字
                    if (TextUtils.isEmpty(caption)) {
                        // Falls back to a local homepage template. That template is also null when
                        // userBean has no id.
                        caption = buildHomepageCaption();
                    }
                }
            } else if (isFromWebview) { //webview传过来的分享描述
                caption = webviewShareDesc;
            }
        } else { // 使用视频自带的分享文字
            // Media path. For share types other than 2 and 3, shareCaption stays null, so nothing
            // is written to the input.
            String link = media.getUrl();
            String shareCaption = null;
            if (shareType == 3) {
                shareCaption = media.getWeibo_share_caption();
            } else if (shareType == 2) {
                shareCaption = media.getQzone_share_caption();
            }

            // The literal string "null" from the server is treated the same as an empty caption.
            if (TextUtils.isEmpty(shareCaption) || shareCaption.equalsIgnoreCase("null")) {
                getOrLoadUser();
                if (media != null) {
                    caption = media.getCaption();
                }
                // The own-video check compares the media author's id to the logged-in uid. Only
                // the Sina template carries the media link; the Qzone ones do not.
                if (shareType == 3) {
                    if (isOwnUser()) {
                        shareCaption = String.format(getResources().getString(R.string.share_myvideo_offline_sina), link);
                    } else {
                        shareCaption = String.format(getResources().getString(R.string.share_othervideo_sina), userName, link);
                    }
                } else if (shareType == 2) {
                    if (isOwnUser()) {
                        shareCaption = getResources().getString(R.string.share_myvideo_offline_qzone);
                    } else {
                        shareCaption = String.format(getResources().getString(R.string.share_othervideo_qzone), userName);
                    }
                }
            }
            // Whatever shareCaption ended up as replaces any value set just above, so only the
            // platform caption or the template reaches the input.
            caption = shareCaption;
        }

        // Moving the cursor to the end lets typing continue after the prefilled text.
        if (caption != null) { // 显示分享内容至输入框
            inputEditText.setText(caption);
            inputEditText.setSelection(inputEditText.getText().length());
        }
    }

    private void showMessage(String message) {
        showLongToast(message);
    }

    /**
     * Called before initFromIntent. The watcher is attached here, so the setText calls in
     * updateCaption already update the counter.
     */
    private void initViews() {
        wordCountView = (TextView) findViewById(R.id.show_words_count);
        wordCountView.setVisibility(View.GONE);
        rollFriendButton = (ImageView) findViewById(R.id.ivw_roll_friend_share_dialog);
        inputEditText = (EditText) findViewById(R.id.et_input);
        inputEditText.addTextChangedListener(wordCountWatcher);
        shareImage = (ImageView) findViewById(R.id.iv_share_image);

        findViewById(R.id.btn_close_dialog).setOnClickListener(this);
        findViewById(R.id.btn_repost_mv).setOnClickListener(this);
        rollFriendButton.setOnClickListener(this);
        // Focus goes to the caption field so the user can edit the caption at once.
        inputEditText.requestFocus();
    }

    /**
     * 获取要分享的视频
     *
     * @return
     */
    private MediaBean getShareMediaBean() {
        // Returns null for user shares, webview shares, or a null shareObject.
        return (shareObject instanceof ShareMedia) ? ((ShareMedia) shareObject).getMediaBean() : null;
    }

    /**
     * 获取分享对象对应的用户
     *
     * @return
     */
    private UserBean getOrLoadUser() {
        // Lazily caches the content owner in userBean: the media's author for media shares,
        // otherwise the ShareUser's bean. Once set, it is never recomputed, so the database
        // refresh in initUserShare persists.
        if (userBean == null) {
            MediaBean shareMedia = getShareMediaBean();
            if (shareMedia != null) {
                UserBean user = shareMedia.getUser();
                userBean = user;
            } else if (shareObject instanceof ShareUser) {
                userBean = ((ShareUser) shareObject).getUserBean();
            }
        }
        return userBean;
    }

    /**
     * 是否分享用户
     *
     * @return
     */
    private boolean isShareUser() {
        // A null shareObject counts as not a user share.
        return shareObject instanceof ShareUser;
    }

    /**
     * False when no user or no id is known, so anonymous content takes the "other user" templates.
     */
    private boolean isOwnUser() {
        UserBean user = getOrLoadUser();
        boolean isOwner = false;
        if (user != null && user.getId() != null) {
            long uid = AccountHelper.getOauthBean().getUid();
            if (user.getId().longValue() == uid) {
                isOwner = true;
            }
        }
        return isOwner;
    }

    /**
     * webview分享初始化
     */
    private void initWebviewShare() {
        //获取分享链接
        webviewShareUrl = getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_URL");
        //获取分享图片
        webviewImageUrl = getIntent().getStringExtra("EXTRA_WEBVIEW_IMAGE_URL");
        //获取分享文案
        webviewShareDesc = getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_DESC");
        //设置图片
        if (!TextUtils.isEmpty(webviewImageUrl)) {
            // The placeholder covers the time until the image loads. Without a URL, the default
            // share icon is shown instead.
            GlideLoader.loadWithPlaceholder(this, webviewImageUrl, shareImage, R.drawable.default_share_icon);
        } else {
            GlideLoader.setImageResource(shareImage, R.drawable.default_share_icon);
        }

        //更新文案
        updateCaption(null, null);
    }

    /**
     * 分享用户时初始化
     */
    private void initUserShare() {
        // Resolves the user and id, then prefers a database copy of that user when one exists. A
        // zero or missing id logs an error and leaves the caption and image unset.
        userBean = getOrLoadUser();
        userId = 0;
        if (userBean != null && userBean.getId() != null) {
            userId = userBean.getId().longValue();
        }
        if (userId > 0) {
            UserBean user = UserDatabaseManager.getInstance().getUserById(userId);
            if (user != null) {
                userBean = user;
            }
            // screenName must be set before updateCaption, because buildHomepageCaption formats
            // the field, not the argument passed in.
            screenName = userBean.getScreen_name();
            String share_pic = userBean.getShare_pic();
            if (!TextUtils.isEmpty(share_pic)) {
                GlideLoader.loadWithPlaceholder(this, share_pic, shareImage, R.drawable.default_share_icon);
            } else {
                GlideLoader.setImageResource(shareImage, R.drawable.default_share_icon);
            }
            updateCaption(screenName, null);
        } else {
            Debug.e(TAG, "error to receive user id from intent...");
        }
    }

    /**
     * 分享视频时初始化
     */
    private void initMediaShare() {
        //分享动态界面要第一帧图片,作者,分享的内容
        if (mShareMediaBean != null) { //mShareMediaBean为空时，不要崩溃
            UserBean user = mShareMediaBean.getUser();
            if (user == null) {
                Debug.log(TAG, "user is null ,finish...");
                finish();
            } else {
                screenName = user.getScreen_name();
                String cover_pic = getCoverPic();

                //更新分享文案
                updateCaption(screenName, mShareMediaBean);

                // The cover is loaded after the caption is filled. It may be null when the media
                // has no cover_pic.
                GlideLoader.load(this, cover_pic, shareImage);
            }
        } else {
            Debug.log(TAG, "mShareMediaBean is null ,finish...");
            finish();
        }
    }

    /**
     * 获取视频第一帧图片的url
     *
     * @return
     */
    private String getCoverPic() {
        String cover_pic = null;
        if (mShareMediaBean != null) {
            cover_pic = mShareMediaBean.getCover_pic();
        }
        return cover_pic;
    }

    /**
     * 构造分享文字
     *
     * @return
     */
    private final String buildHomepageCaption() {
        // Picks the own-homepage or other-homepage template by comparing userBean's id with the
        // logged-in uid. Returns null when userBean or its id is missing.
        String caption = null;
        if (userBean != null && userBean.getId() != null) {
            long uid = AccountHelper.getOauthBean().getUid();
            if (userBean.getId().longValue() == uid) { // 自己
                caption = String.format(getResources().getString(R.string.share_myhomepage_caption));
            } else {
                caption = String.format(getResources().getString(R.string.share_homepage_catpion), screenName);
            }
        }
        return caption;
    }

    /**
     * 分享用户主页出去
     */
    private void shareToSinaUser() {
        // Sends the edited text and userId to the user-share API for Sina. userId is 0 if
        // initUserShare could not resolve one.
        String displayText = inputEditText.getText().toString();
        OauthBean oauthBean = AccountHelper.getOauthBean();
        UserApi userApi = new UserApi(oauthBean);
        ExternalShareType sinaType = ExternalShareType.SINA_WEIBO;
        userApi.shareUser(userId, displayText, sinaType, new ApiRequest<CommonBean>(getSupportFragmentManager()) {

            @Override
            public void onSuccess(int statusCode, CommonBean bean) {
                super.onSuccess(statusCode, bean);
                if (bean != null && bean.isResult()) {
                    UiHelper.showToastById(R.string.share_success);
                    finish();
                } else {
                    UiHelper.showToastById(R.string.share_faild);
                }
            }

            @Override
            public void onException(APIException e) {
                if (e != null) {
                    showMessage(e.getErrorType());
                }
            }

            @Override
            public void onErrorBean(ErrorBean rb) {
                if (rb == null) {
                    return;
                }
                boolean isCommonError = ErrorHandler.getInstance().hasProcessor(rb);
                ErrorHandler.getInstance().handleError(rb);
                if (!isCommonError) {
                    showMessage(rb.getError());
                }
                // Only code 20199 starts a Sina rebind. The retry then happens in
                // onEventThirdPlatformBind.
                if (rb.getError_code() == 20199) {
                    UiHelper.showToastById(R.string.error_sina_expired);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginPlatform(AccountSdkPlatform.SINA);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * 分享视频到新浪微博
     */
    private final void shareToSinaMedia() {
        // In media mode, screenName is non-null only after initMediaShare found both the media and
        // its author, so mShareMediaBean can be read below without a null check.
        if (screenName == null) {
            Debug.e(TAG, "error to do share sina");
        } else {
            OauthBean oauthBean = AccountHelper.getOauthBean();
            // The cursor carries the media id, a limit of 0, an offset of 1 and the
            // topic-formatted caption as its tag. It is the only request input for shareMedia.
            int selectId = mShareMediaBean.getId().intValue();
            PageCursor pageCursor = new PageCursor(selectId);
            pageCursor.setLimit(0);
            pageCursor.setOffset(1);
            String displayText = inputEditText.getText().toString();
            pageCursor.setTag(TopicUtils.formatTopic(displayText));
            MediaApi mediaApi = new MediaApi(oauthBean);
            mediaApi.shareMedia(pageCursor, new ApiRequest<CommonBean>(getSupportFragmentManager()) {

                /**
                 * 发送分享结果事件
                 */
                private void notifyShareResult() {
                    // Lets other screens react to the Sina share by posting the original share
                    // object with the sina ordinal as result code.
                    EventShareResult eventShareResult = new EventShareResult();
                    eventShareResult.setShareListener(shareObject);
                    eventShareResult.setResultCode(EventShareResult.SharePlatform.sina.ordinal());
                    EventBus.getDefault().post(eventShareResult);
                }

                @Override
                public void onSuccess(int statusCode, CommonBean bean) {
                    super.onSuccess(statusCode, bean);
                    if (bean != null && bean.isResult()) {
                        notifyShareResult();
                        UiHelper.showToastById(R.string.share_success);
                        finish();
                    } else {
                        UiHelper.showToastById(R.string.repost_video_failed);
                    }
                }

                @Override
                public void onException(APIException e) {
                    if (e != null) {
                        showMessage(e.getErrorType());
                    }
                }

                @Override
                public void onErrorBean(ErrorBean rb) {
                    if (rb == null) {
                        return;
                    }
                    boolean isCommonError = ErrorHandler.getInstance().hasProcessor(rb);
                    ErrorHandler.getInstance().handleError(rb);
                    if (!isCommonError) {
                        showMessage(rb.getError());
                    }
                    int nError_code = rb.getError_code();
                    // Code 20401 closes the dialog and broadcasts the media id with the server
                    // message. Code 20199 starts the delayed Sina rebind, as the other paths do.
                    if (nError_code == 20401) {
                        finish();
                        if (mShareMediaBean != null) {
                            EventBus.getDefault().post(new IdNameHolder(mShareMediaBean.getId(), rb.getError()));
                        }
                    } else if (nError_code == 20199) {
                        UiHelper.showToastById(R.string.error_sina_expired);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loginPlatform(AccountSdkPlatform.SINA);
                            }
                        }, 2000);
                    }
                }
            });
        }
    }

    /**
     * Shares the local picture at picPath through the Tencent SDK with the topic-formatted
     * caption. A missing file only shows a retry toast, and a null screenName does nothing.
     */
    private final void shareToQq() {
        if (screenName != null) {
            if (FileUtils.isFileExists(picPath)) {
                platform = (PlatformTencent) SnsFramework.getPlatform(this, PlatformTencent.class);
                PlatformTencent.ShareParams params = new PlatformTencent.ShareParams();
                params.imagePath = picPath;
                params.isPicture = true;
                params.content = TopicUtils.formatTopic(inputEditText.getText().toString());
                // The listener must be set before share(), because the outcome comes back only
                // through shareListener.onResult, routed there by onActivityResult.
                platform.setListener(shareListener);
                platform.share(params);
            } else {
                UiHelper.showToastById(R.string.load_pic_faild_retry);
            }
        }
    }

    private void showCommentTooLong() {
        showToastResDefault(R.string.your_comment_too_longer);
    }

    /**
     * Stops first when there is no network. Then it applies the length check and dispatches on
     * shareType and content kind.
     */
    private void onShareClicked() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showNetworkError();
            return;
        }

        // The watcher shows the counter only while the text is over the limit, so a hidden counter
        // means the length is acceptable.
        boolean isWordCountAllow = wordCountView.getVisibility() == View.GONE;

        // 只有QQ空间和新浪微博限制字数
        if (shareType != 2 && shareType != 3) {
            isWordCountAllow = true;
        } else if (!isWordCountAllow) {
            showCommentTooLong();
        }

        // Types 2 and 3 are limited. For them, a visible counter blocks the share and has already
        // shown the too-long toast. Other types always pass but match no case below.
        if (!isWordCountAllow) {
            Debug.e(TAG, "isWordCountAllow is false");
        } else {
            switch (shareType) {
                case 2:
                    // A Qzone user share does nothing. Qzone only handles webview and media
                    // content through the Tencent SDK.
                    if (!isShareUser()) {
                        shareToQq();
                    }
                    break;
                case 3:
                    if (isShareUser()) {
                        shareToSinaUser();
                    } else if (isFromWebview) { //webview分享走api分享接口
                        shareViaWebApi(ExternalShareType.SINA_WEIBO);
                    } else {
                        shareToSinaMedia();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the roll-friend result, which is inserted at the cursor. Every other
        // code goes to SnsFramework so the platform SDKs can deliver their results to
        // shareListener.
        switch (requestCode) {
            case 3: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String extraValue = data.getStringExtra("request_code_roll_friend_result");
                    if (!TextUtils.isEmpty(extraValue)) {
                        try {
                            // Insert failures are logged, not thrown, so a bad selection cannot
                            // crash the dialog.
                            inputEditText.getEditableText().insert(inputEditText.getSelectionStart(), extraValue);
                        } catch (Exception e) {
                            Debug.printStackTrace(e);
                        }
                    }
                }
                break;
            }
            default:
                SnsFramework.handleActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Receives SDK share results. The platform is identified by comparing class simple names, so
     * each branch handles only its own SDK's request and result codes.
     */
    SnsListener shareListener = new SnsListener() {
        @Override
        public void onStateChanged(SnsPlatform platform, int reqCode) {
            if (null != platform) {
                String platname = platform.getClass().getSimpleName();
                if (platname.equals(PlatformTencent.class.getSimpleName())) {
                } else if (platname.equals(PlatformSinaWeibo.class.getSimpleName())) {
                } else if (platname.equals(PlatformWeixin.class.getSimpleName())) {
                }
            }
        }

        @Override
        public void onResult(SnsPlatform platform, int reqCode, SnsResult result, Object... others) {
            // The platform and result are used without null checks, so the SDK must always pass
            // both.
            String platname = platform.getClass().getSimpleName();
            int resultCode = result.getResultCode();

            if (platname.equals(PlatformTencent.class.getSimpleName())) {
                // Tencent results count only for request codes 1002 and 1004. -1001 and -1002 are
                // ignored, -1006 shows the QQ-not-installed toast, 0 shows success and closes, and
                // any other code shows the SDK message if there is one.
                switch (reqCode) {
                    case 1002:
                    case 1004:
                        if (resultCode != -1001) {
                            if (resultCode == -1006) {
                                UiHelper.showToastById(com.renvozo.libmtsns.Tencent.R.string.share_uninstalled_qq);
                            } else if (resultCode == 0) {
                                UiHelper.showToastById(R.string.repost_video_successfully);
                                finish();
                            } else if (resultCode != -1002) {
                                if (!TextUtils.isEmpty(result.getMessage())) {
                                    UiHelper.showDefaultToast(result.getMessage());
                                }
                            }
                        }
                        break;
                }
            } else if (platname.equals(PlatformWeixin.class.getSimpleName())) {
                // For Weixin, -1001 and -1006 are ignored, and 0 shows success and closes. Other
                // codes show the SDK message only when it is not empty.
                if (resultCode != -1001 && resultCode != -1006) {
                    if (resultCode == 0) {
                        UiHelper.showToastById(R.string.repost_video_successfully);
                        finish();
                    } else if (!TextUtils.isEmpty(result.getMessage())) {
                        UiHelper.showDefaultToast(result.getMessage());
                    }
                }
            } else if (platname.equals(PlatformSinaWeibo.class.getSimpleName())) {
                // For Sina, a 0 result closes the dialog only for request code 2001, and 65537 is
                // ignored. A -1002 result starts the Sina bind flow, whose completion retries the
                // share.
                if (resultCode != -1001 && resultCode != -1006) {
                    if (resultCode == 0) {
                        if (reqCode == 65537) {

                        } else if (reqCode == 2001) {
                            UiHelper.showToastById(R.string.repost_video_successfully);
                            finish();
                        }
                    } else if (resultCode == -1002) {
                        loginPlatform(AccountSdkPlatform.SINA);
                    } else if (!TextUtils.isEmpty(result.getMessage())) {
                        UiHelper.showDefaultToast(result.getMessage());
                    }
                }
            }
        }

        @Override
        public void onProgress(SnsPlatform snsPlatform, int i, int i1) {

        }
    };

    @Override
    public void onClick(View v) {
        // Clicks for which checkDoubleClick(400L) returns true are dropped, so a quick second tap
        // cannot start a second share request.
        if (!UiHelper.checkDoubleClick(400L)) {
            int id = v.getId();
            if (id == R.id.btn_close_dialog) {
                InputMethodUtils.hideSoftInput(this, v);
                finish();
            } else if (id == R.id.btn_repost_mv) { // 点击转发后执行
                onShareClicked();
            }
        }
    }

    /**
     * Keeps wordCountView in sync with the text length, measured by TextLengthUtils. The counter
     * is visible only while the text is over the limit, and onShareClicked relies on that.
     */
    private final TextWatcher wordCountWatcher = new TextWatcher() {

        private String s;

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int j, int l) {
            if (null == s) {
                return;
            }
            this.s = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int j, int k) {
            if (null == s) {
                return;
            }
            String str = inputEditText.getText().toString();
            // The length is recomputed from the whole text on each change, so edits inside the
            // text are counted the same as typing at the end.
            long nCVLen = TextLengthUtils.getTextLength(str);
            wordCountView.setText(String.valueOf(nCVLen));
            //记录了输入字符字的统计
            if (shareType == 2) {
                // Qzone limit is 128. Example: a length of 150 gives a diff of -22, so "-22" is
                // shown in red and sharing is blocked. A length of 240 gives -112, which is below
                // -100, so the text is cut instead.
                if (nCVLen > 128) {
                    long diff = 128 - nCVLen;
                    if (diff < -100 && inputEditText != null) {
                        // 超出过多时直接截断输入内容
                        long emojiCount = EmojiUtils.getTextWidth(str, 228.0);
                        // The text is replaced by truncateSafely at getTextWidth(str, 228.0) plus
                        // 228. setText runs this watcher again with the shorter text, so the
                        // counter is recomputed.
                        inputEditText.setText(EmojiUtils.truncateSafely(str, (int) emojiCount + 228));
                        inputEditText.setSelection(inputEditText.getText().length());
                    } else {
                        wordCountView.setText("" + diff);
                        wordCountView.setTextColor(HIGHLIGHT_COLOR);
                        wordCountView.setVisibility(View.VISIBLE);
                    }
                } else {
                    wordCountView.setVisibility(View.GONE);
                }
            } else if (shareType == 3) {
                // Sina limit is 110. Example: a length of 130 gives a diff of -20, and the counter
                // shows "-20". A length of 215 gives -105, so the text is cut at the width-based
                // length from 210.
                if (nCVLen > 110) {
                    long diff = 110 - nCVLen;
                    if (diff < -100 && inputEditText != null) {
                        // 超出过多时直接截断输入内容
                        long emojiCount = EmojiUtils.getTextWidth(str, 210.0);
                        inputEditText.setText(EmojiUtils.truncateSafely(str, (int) emojiCount + 210));
                        inputEditText.setSelection(inputEditText.getText().length());
                    } else {
                        wordCountView.setText("" + diff);
                        wordCountView.setTextColor(HIGHLIGHT_COLOR);
                        wordCountView.setVisibility(View.VISIBLE);
                    }
                } else {
                    wordCountView.setVisibility(View.GONE);
                }
            } else {
                wordCountView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Order matters: the layout must exist before initViews finds its views, and initViews must
     * run before initFromIntent uses them. Registration comes last and still runs when
     * initMediaShare has called finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog_activity);
        initViews();
        initFromIntent(getIntent());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Removes pending rebind runnables so they never start after the activity is destroyed.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        // Releases the SDK platforms after this screen's shares are done.
        SnsFramework.release(true, true);

        // Pairs with the registration in onCreate. Without it the destroyed activity would keep
        // receiving PlatformHolder events and retry shares.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * After a Sina rebind completes, the share is retried. The rebind can be started from
     * the media, user or webview error paths, and this handler retries the matching path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventThirdPlatformBind(PlatformHolder platformHolder) {
        // Only a Sina bind triggers a retry. A Facebook bind started from the webview error path
        // gets no automatic retry.
        if (AccountSdkPlatform.SINA.equals(platformHolder.platform)) {
            if (isShareUser()) {
                shareToSinaUser();
            } else if (isFromWebview) {
                shareViaWebApi(ExternalShareType.SINA_WEIBO);
            } else {
                shareToSinaMedia();
            }
        }
    }

    @Override
    protected void onResume() {
        // Posts a share state of false on every resume, including the first one, before the base
        // class resumes.
        ShareStateEvent shareStateEvent = new ShareStateEvent(false);
        EventBus.getDefault().post(shareStateEvent);
        super.onResume();
    }
}
