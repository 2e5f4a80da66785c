/*
 * Runs on a background thread to produce a local image file for sharing, and hands its path to a
 * listener. When executed with a MediaBean, it takes the cover URL (the setPicUrl value first) and
 * reuses a cached copy in the external cache directory or downloads it. For share types 0, 1 and 2
 * it then composes a play button onto a resized copy. When executed with a UserBean, it downloads
 * the user's share picture and falls back to a default icon copied from assets. onPreExecute shows
 * a progress dialog, doInBackground returns the path, and onPostExecute dismisses the dialog,
 * checks the result and passes it with the share type to the listener; setters must run before
 * execute because the worker reads those fields.
 */
package com.renvozo.meipaimv.community.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.ImageUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.api.net.DownloadRequest;
import com.renvozo.meipaimv.api.net.HttpClient;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.dialog.CommonProgressDialogFragment;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.web.helper.FileNameEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 类描述：该类用于分享时获取封面图。
 * 如果是视频，则下载视频的封面图，并在需要时叠加播放按钮icon；
 * 如果是用户，则下载用户的分享图，下载失败时用默认图标代替
 */
public final class ShareCoverPicTask extends AsyncTask<Serializable, Integer, String> {

    private final static String LOG_TAG = ShareCoverPicTask.class.getSimpleName();

    /**
     * Called on the main thread from handleResult, only when the path is non-empty and either the
     * network is available or the local file is valid.
     */
    public interface OnLoadCoverPicTaskListener {
        /**
         * 获取到封面图url后将其存至本地目录，并传出本地路径供分享使用
         *
         * @param localShareUrl 本地地址
         * @param shareType     分享类型
         */
        void onCoverPicLoaded(String localShareUrl, int shareType);
    }

    /**
     * Application context from initialize, so the task never holds the screen through it; used for
     * network checks.
     */
    private Context context;
    /**
     * Set in prepareCoverPic when the cover is not cached; kept as a field because the cancel
     * listener reads it later, from the dialog.
     */
    private String coverUrl;
    private MediaBean mediaBean;
    private UserBean userBean;
    /**
     * Stays null when the application is missing, and runShareTask then refuses to run.
     */
    private File cacheDir = null;
    private OnLoadCoverPicTaskListener listener;
    /**
     * Values 0, 1 and 2 enable composing and pick the file name, crop and button; the value is
     * passed back to the listener unchanged.
     */
    private int shareType;
    /**
     * Set to true only when the target cache file is missing, which makes prepareCoverPic download
     * it.
     */
    private boolean needDownload;
    /**
     * Gates both showing the dialog in onPreExecute and dismissing it in handleResult, so the two
     * stay paired.
     */
    private boolean showProgress = true;
    /**
     * Result path, overwritten at each stage: cache path, default icon path, then the composed
     * file path.
     */
    private String localPath = null;
    /**
     * Created on the main thread by showProgressRunnable; the worker attaches a cancel listener to
     * it before downloading.
     */
    private CommonProgressDialogFragment progressDialog;
    /**
     * Used to post dialog and toast work from the worker thread onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Changes the crop to 5:4, the composed file name and the button size.
     */
    private boolean miniProgram = false;
    private boolean generateCover = true;
    /**
     * Weak references keep the task from holding the screen alive; the constructor sets only
     * activityRef.
     */
    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    /**
     * When non-empty, replaces the media bean's own cover URL.
     */
    private String sourceUrl = null;
    /**
     * A null value falls back to the default progressing string.
     */
    private String progressMessage;
    /**
     * Must run on the main thread. It gets a FragmentManager from whichever reference is present
     * and does nothing if the host was collected or is finishing.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentManager fragmentManager = null;
            if (activityRef != null) {
                final FragmentActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                fragmentManager = activity.getSupportFragmentManager();
            } else if (fragmentRef != null) {
                final Fragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }
                FragmentActivity activity = fragment.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                fragmentManager = fragment.getFragmentManager();
            }
            if (fragmentManager != null) {
                //先隐藏下载封面图的对话框
                Fragment coverPicProgressDialog = fragmentManager.findFragmentByTag("CommonProgressDialogFragment");
                if (coverPicProgressDialog instanceof CommonProgressDialogFragment) {
                    ((CommonProgressDialogFragment) coverPicProgressDialog).dismissAllowingStateLoss();
                }
                // Also closes this task's own earlier dialog before the field is replaced, so no
                // dialog is left without a reference.
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
                progressDialog = CommonProgressDialogFragment.newInstance(progressMessage == null ? BaseApplication.getApplication().getString(R.string.progressing) : progressMessage, false);
                progressDialog.setDialogCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // Shown under the same tag that the lookup above searches, which makes the
                // replacement work on the next call.
                progressDialog.show(fragmentManager, "CommonProgressDialogFragment");
            }
        }
    };

    /**
     * @param shareType 分享类型
     * @param listener  封面图加载完成的回调
     */
    public ShareCoverPicTask(FragmentActivity activity, int shareType, OnLoadCoverPicTaskListener listener) {
        this.shareType = shareType;
        this.activityRef = new WeakReference<>(activity);
        initialize(listener);
    }

    private void initialize(OnLoadCoverPicTaskListener listener) {
        this.listener = listener;
        // Application context rather than the activity, so the task keeps no strong reference to
        // the screen.
        context = BaseApplication.getApplication();
        if (context != null) {
            // Downloaded covers and user pictures are cached here under names derived from their
            // URLs.
            cacheDir = new File(StoragePaths.getExternalCachePath());
        }
    }

    /**
     * Public helper that gives the media bean's cover URL, or null for a null bean.
     */
    public static String getCoverPicUrl(MediaBean mediaBean) {
        return resolveCoverPicUrl(mediaBean, false);
    }

    private static String resolveCoverPicUrl(MediaBean mediaBean, boolean miniProgram) {
        return mediaBean != null ? mediaBean.getCover_pic() : null;
    }

    /**
     * Composing happens only when generateCover is still true and the type is 0, 1 or 2; other
     * types keep the downloaded cover as it is.
     */
    private boolean shouldGenerateCover() {
        return generateCover && (shareType == 2 || shareType == 1 || shareType == 0);
    }

    /**
     * Returns true only when the icon was copied during this call. It returns false both when the
     * file already existed and when copying failed, so it cannot serve as an existence check.
     */
    public static boolean ensureDefaultShareIcon() {
        boolean result = false;
        File defaultIcon = new File(StoragePaths.getExternalCachePath(), "default_share_icon.png");
        if (!defaultIcon.exists()) {
            result = FileUtils.copyAssetFile(BaseApplication.getApplication(), "default_share_icon.png", defaultIcon.getAbsolutePath());
        }
        return result;
    }

    /**
     * Returns null when the icon is missing, so the fallback in downloadCoverPic can leave
     * localPath null; handleResult then treats it as a failure.
     */
    public static String getDefaultShareIconPath() {
        File defaultIcon = new File(StoragePaths.getExternalCachePath(), "default_share_icon.png");
        if (defaultIcon.exists()) {
            return defaultIcon.getAbsolutePath();
        }
        return null;
    }

    /**
     * Worker-thread path for a UserBean. A cached file sets localPath and returns at once. A
     * successful download keeps the cache path. An empty share picture, no network or a failed
     * download all fall through to the default icon.
     */
    private void downloadCoverPic() {
        //检查Activity/Fragment的状态
        if (!isActivityAlive()) {
            return;
        }
        //先确保sd中有分享显示用的图标
        ensureDefaultShareIcon();
        final String sharePic = userBean.getShare_pic();
        if (!TextUtils.isEmpty(sharePic)) {
            // The cache file name comes from the URL, so the same URL always maps to the same file
            // and later runs reuse it.
            String fileName = new FileNameEncoder().encode(sharePic);
            File coverPicLocalFile = new File(cacheDir, fileName);
            localPath = coverPicLocalFile.getAbsolutePath();
            if (coverPicLocalFile.exists()) {
                return;
            }
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (progressDialog != null) {
                    // Lets the dialog cancel the pending request, keyed by the same URL that
                    // starts it.
                    progressDialog.setCancelRequestListener(new CommonProgressDialogFragment.CancelRequestListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            HttpClient.getInstance().cancel(sharePic);
                        }
                    });
                }
                DownloadRequest request = new DownloadRequest.DownloadRequestBuilder(sharePic, localPath).build();
                // Runs synchronously on this worker thread; only the exact success string returned
                // by execute keeps the downloaded path.
                String result = HttpClient.getInstance().execute(request);
                if ("成功".equals(result)) {
                    return;
                }
            }
        }
        //如果没下载到用户分享图，则用默认图标
        localPath = getDefaultShareIconPath();
    }

    /**
     * Sets localPath to the cache path for the cover and downloads only when that file is missing.
     * On a cache hit it returns without network access.
     */
    private void prepareCoverPic(String sourceUrl) {
        if (mediaBean == null) {
            Debug.e(LOG_TAG, "initial error ! mediaBean is null");
            return;
        }
        String coverPicture = sourceUrl;
        // An empty setPicUrl value falls back to the media bean's cover URL.
        if (TextUtils.isEmpty(coverPicture)) {
            coverPicture = resolveCoverPicUrl(mediaBean, miniProgram);
        }
        if (!TextUtils.isEmpty(coverPicture)) {
            String fileName = new FileNameEncoder().encode(coverPicture);
            File coverPicLocalFile = new File(cacheDir, fileName);
            if (coverPicLocalFile.exists()) {
                localPath = coverPicLocalFile.getAbsolutePath();
            } else {
                Debug.e(LOG_TAG, "no exits");
                coverUrl = coverPicture;
                if (TextUtils.isEmpty(coverUrl)) {
                    return;
                }
                String coverPicNetFileName = new FileNameEncoder().encode(coverUrl);
                File coverPicNetLocalFile = new File(cacheDir, coverPicNetFileName);
                localPath = coverPicNetLocalFile.getAbsolutePath();
                if (!coverPicNetLocalFile.exists()) {
                    if (progressDialog != null) {
                        progressDialog.setCancelRequestListener(new CommonProgressDialogFragment.CancelRequestListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                HttpClient.getInstance().cancel(coverUrl);
                            }
                        });
                    }
                    // Only a missing file leads to a download; an existing file leaves
                    // needDownload false and the method ends.
                    needDownload = true;
                }
            }
            if (needDownload) {
                //检查Activity/Fragment的状态
                if (!isActivityAlive()) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // localPath still holds the intended cache path, and handleResult later
                    // decides from the file's validity whether the listener gets it.
                    showNetworkError();
                    return;
                }
                if (TextUtils.isEmpty(coverUrl) || TextUtils.isEmpty(localPath)) {
                    return;
                }
                DownloadRequest request = new DownloadRequest.DownloadRequestBuilder(coverUrl, localPath).build();
                String result = HttpClient.getInstance().execute(request);
                if ("成功".equals(result)) {
                    return;
                } else {
                    // The read-error toast is posted, but localPath is left as it is, and
                    // buildShareCoverPic returns it unchanged because the file does not exist.
                    showReadError();
                    return;
                }
            }
        }
    }

    /**
     * @return Activity/Fragment 是否仍然可用
     */
    private final boolean isActivityAlive() {
        // With only an activity reference, as the constructor sets up, alive means the activity
        // was not collected and is not finishing. With a fragment reference, only the presence of
        // the reference is checked.
        if (fragmentRef == null) {
            return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
        }
        return fragmentRef != null;
    }

    /**
     * @return 是否只获取用户分享图以用于微信等分享显示
     */
    private final boolean hasOnlyUser() {
        // True in user-only mode, where an empty result is reported as a network error.
        return userBean != null && mediaBean == null;
    }

    /**
     * Posts the toast because callers may run on the worker thread.
     */
    private void showNetworkError() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    UiHelper.showToastById(R.string.error_network);
                }
            });
        }
    }

    private void showReadError() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                UiHelper.showToastById(R.string.cover_pic_read_wrong);
            }
        });
    }

    private void showProgressDialog() {
        if (!isActivityAlive()) {
            return;
        }
        // From onPreExecute, on the main thread, the dialog is shown at once, before background
        // work starts; from any other thread it is posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showProgressRunnable.run();
        } else {
            mainHandler.post(showProgressRunnable);
        }
    }

    /**
     * Always posted, even from the main thread, so dismissal runs after the current message.
     * Exceptions thrown while dismissing are swallowed.
     */
    private void dismissProgressDialog() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismissAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Needs exactly one argument and a cache directory. It dispatches by argument type, and any
     * other type returns the still-null localPath.
     */
    protected String runShareTask(Serializable... args) {
        if (cacheDir == null || args == null || args.length != 1) {
            Debug.e(LOG_TAG, "initial error !");
            return null;
        }
        if (args[0] instanceof MediaBean) {
            mediaBean = (MediaBean) args[0];
            prepareCoverPic(sourceUrl);
            //为QQ空间、微信分享合成带播放按钮的封面图
            if (isActivityAlive() && shouldGenerateCover()) {
                // Composing comes after the download so it reads the cached file. With square
                // false the composed name depends only on mid and target, so a later share reuses
                // it.
                localPath = buildShareCoverPic(BaseApplication.getApplication().getResources(), mediaBean.getId(), localPath, shareType, false, miniProgram);
            }
        } else if (args[0] instanceof UserBean) {
            userBean = (UserBean) args[0];
            downloadCoverPic();
        }
        return localPath;
    }

    /**
     * Must be called before execute; an empty value means the media cover is used.
     */
    public void setPicUrl(String picUrl) {
        this.sourceUrl = picUrl;
    }

    /**
     * Passing false skips composing, and the downloaded cover path is returned as it is.
     */
    public void setGenerateCover(boolean generateCover) {
        this.generateCover = generateCover;
    }

    /**
     * 在封面图片上叠加播放按钮
     *
     * @param resources          主application中的resources对象
     * @param mid                当前视频mid
     * @param localImageFilePath 网络封面图下载到本地的路径
     * @param shareTarget        分享目标
     * @param square             为true时以当前时间作为合成图的文件名
     * @param miniProgram        是否是小程序
     * @return 分享使用的封面图路径
     */
    public static String buildShareCoverPic(Resources resources, long mid, String localImageFilePath, int shareTarget, boolean square, boolean miniProgram) {
        // Every failure path returns the input path unchanged, so callers get back at least what
        // they passed in.
        if (mid < 0) {
            Debug.e(LOG_TAG, "error media id");
            return localImageFilePath;
        }
        if (TextUtils.isEmpty(localImageFilePath)) {
            Debug.e(LOG_TAG, "localImageFilePath is " + localImageFilePath);
            return localImageFilePath;
        }
        File coverFile = new File(localImageFilePath);
        if (!coverFile.exists()) {
            Debug.e(LOG_TAG, "addPlayButtonUponCoverPic-> file is not exsists!");
            return localImageFilePath;
        }
        //若是微信朋友圈分享，并且本身封面图就是横图，则无需合成，直接返回
        if (shareTarget == 0) {
            BitmapFactory.Options info = new BitmapFactory.Options();
            info.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are loaded.
            BitmapFactory.decodeFile(localImageFilePath, info);
            if (info.outWidth > info.outHeight) {
                return localImageFilePath;
            }
        }
        //确定封面图具体名称
        String combinedFileName = null;
        if (square) {
            // A timestamp name makes the composed file new on each call, so it is never reused.
            combinedFileName = System.currentTimeMillis() + ".jpg";
        } else if (shareTarget == 2) {
            combinedFileName = "qzone_share_mid_" + mid + ".jpg";
        } else if (shareTarget == 1) {
            if (miniProgram) {
                combinedFileName = "wechat_friends_share_miniprogram_mid_" + mid + ".jpg";
            } else {
                combinedFileName = "wechat_friends_share_mid_" + mid + ".jpg";
            }
        } else if (shareTarget == 0) {
            if (miniProgram) {
                combinedFileName = "wechat_circle_share_miniprogram_mid_" + mid + ".jpg";
            } else {
                combinedFileName = "wechat_circle_share_mid_" + mid + ".jpg";
            }
        }
        // Targets other than 0, 1 and 2 without square get no composed file.
        if (combinedFileName == null) {
            return localImageFilePath;
        }
        //确定临时封面图存放位置，若已经合成过一次，存在该文件，立刻返回
        File combinedFile = new File(coverFile.getParentFile(), combinedFileName);
        // The file was composed earlier, so it is returned without checking its content.
        if (combinedFile.exists()) {
            return combinedFile.getAbsolutePath();
        }
        try {
            // Creates the placeholder file; the finally block deletes it unless it becomes the
            // result.
            combinedFile.createNewFile();
        } catch (IOException e) {
            Debug.logThrowable(LOG_TAG, e);
            return localImageFilePath;
        }
        //开始封面图合成任务
        InputStream buttonIs = null;
        Bitmap coverBmp = null;
        Bitmap buttonBmp = null;
        String resultPath = localImageFilePath;
        BitmapFactory.Options option = new BitmapFactory.Options();
        try {
            //加载封面图并检查其可否被正常使用，顺带获取其宽高
            option.inJustDecodeBounds = true;
            // Bounds-only decode, so coverBmp stays null here. A width or height of zero or less
            // means the file cannot be decoded.
            coverBmp = BitmapFactory.decodeFile(localImageFilePath, option);
            int bmpWid = option.outWidth;
            int bmpHt = option.outHeight;
            if (bmpWid <= 0 || bmpHt <= 0) {
                return localImageFilePath;
            }
            coverBmp = ImageUtils.loadBitmap(localImageFilePath);
            if (!ImageUtils.isBitmapValid(coverBmp)) {
                Debug.e(LOG_TAG, "shareBmp is not available");
                return localImageFilePath;
            }
            //已把封面图加载到内存中，复制为可修改的ARGB_8888位图
            coverBmp = coverBmp.copy(Bitmap.Config.ARGB_8888, true);
            if (!ImageUtils.isBitmapValid(coverBmp)) {
                Debug.e(LOG_TAG, "loading shareBmp failed!!");
                return localImageFilePath;
            }
            //小程序 按5:4比例裁剪背景图，不再缩放
            if (miniProgram) {
                // Crops to 5:4 around the center. For 1000x600, 4000 > 3000, so the crop is
                // 750x600 at x 125. For 600x1000, it is 600x480 at y 260.
                if (bmpWid * 4 > bmpHt * 5) {
                    int ht = bmpHt * 5 / 4;
                    int xOffset = (bmpWid - ht) / 2;
                    int yOffset = 0;
                    coverBmp = ImageUtils.cropBitmap(coverBmp, xOffset, yOffset, ht, bmpHt);
                } else {
                    int wd = bmpWid * 4 / 5;
                    int xOffset = 0;
                    int yOffset = (bmpHt - wd) / 2;
                    coverBmp = ImageUtils.cropBitmap(coverBmp, xOffset, yOffset, bmpWid, wd);
                }
            } else {
                // 微信好友分享时将封面图裁切为正方形，截取中间的图片部分
                if (shareTarget == 1) {
                    int xOffset = 0;
                    int yOffset = 0;
                    int size = bmpWid;
                    if (bmpWid > bmpHt) {
                        size = bmpHt;
                        xOffset = (bmpWid - bmpHt) / 2;
                    } else {
                        size = bmpWid;
                        yOffset = (bmpHt - bmpWid) / 2;
                    }
                    coverBmp = ImageUtils.cropBitmap(coverBmp, xOffset, yOffset, size, size);
                    bmpWid = coverBmp.getWidth();
                    bmpHt = coverBmp.getHeight();
                }
                //宽高都大于目标尺寸(180/120/280 px)时按宽度等比缩放，否则拉伸为目标尺寸的正方形
                int MIN_SCORE_FOR_CROP = 280;
                if (shareTarget == 1) {
                    MIN_SCORE_FOR_CROP = 180;
                } else if (shareTarget == 0) {
                    MIN_SCORE_FOR_CROP = 120;
                }
                if (bmpWid > MIN_SCORE_FOR_CROP && bmpHt > MIN_SCORE_FOR_CROP) {
                    float mScale = 1.0f * MIN_SCORE_FOR_CROP / (bmpWid * 1.0f);
                    Bitmap newCoverBmp = ImageUtils.scaleBitmap(coverBmp, mScale, false);
                    // The pre-scale bitmap is recycled; a null result from the scale is caught by
                    // the check below.
                    if (!coverBmp.isRecycled()) {
                        coverBmp.recycle();
                    }
                    coverBmp = newCoverBmp;
                } else {
                    coverBmp = Bitmap.createScaledBitmap(coverBmp, MIN_SCORE_FOR_CROP, MIN_SCORE_FOR_CROP, true);
                }
            }
            //若封面图已被回收，或加载失败，直接返回
            if (coverBmp == null || coverBmp.isRecycled()) {
                Debug.e(LOG_TAG, "cropped bitmap is recycled");
                return localImageFilePath;
            }
            //计算封面图宽高
            int coverWidth = coverBmp.getWidth();
            int coverHeight = coverBmp.getHeight();
            //加载播放按钮，并获取其宽高
            option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            if (miniProgram) {
                buttonIs = resources.openRawResource(R.drawable.ic_wechat_share_miniprogram_play_btn);
            } else {
                switch (shareTarget) {
                    case 1:
                        buttonIs = resources.openRawResource(R.drawable.ic_wechat_share_miniprogram_play_btn);
                        break;
                    case 0:
                        buttonIs = resources.openRawResource(R.drawable.ic_play_share_to_wechat_circle);
                        break;
                    default:
                        buttonIs = resources.openRawResource(R.drawable.ic_share_play_btn);
                        break;
                }
            }
            buttonBmp = BitmapFactory.decodeStream(buttonIs, null, option);
            if (miniProgram && buttonBmp != null) {
                int size = (int) (90 * coverHeight / 336.0f);
                buttonBmp = Bitmap.createScaledBitmap(buttonBmp, size, size, true);
            }
            //获取播放按钮宽高
            int buttonWidth = option.outWidth;
            int buttonHeight = option.outHeight;
            //若播放按钮获取失败，退出
            if (buttonWidth <= 0 || buttonHeight <= 0) {
                Debug.e(LOG_TAG, "failed to decode resource..");
                return localImageFilePath;
            }
            //重新解码播放按钮的bitmap
            option.inJustDecodeBounds = false;
            option.inDither = true;
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            option.inPreferQualityOverSpeed = true;
            // The bounds pass consumed the stream, so it is closed and the same resource reopened
            // for the full decode.
            if (buttonIs != null) {
                buttonIs.close();
                buttonIs = null;
            }
            if (miniProgram) {
                buttonIs = resources.openRawResource(R.drawable.ic_wechat_share_miniprogram_play_btn);
            } else {
                switch (shareTarget) {
                    case 1:
                        buttonIs = resources.openRawResource(R.drawable.ic_wechat_share_miniprogram_play_btn);
                        break;
                    case 0:
                        buttonIs = resources.openRawResource(R.drawable.ic_play_share_to_wechat_circle);
                        break;
                    default:
                        buttonIs = resources.openRawResource(R.drawable.ic_share_play_btn);
                        break;
                }
            }
            buttonBmp = BitmapFactory.decodeStream(buttonIs, null, option);
            if (miniProgram && buttonBmp != null) {
                // Mini program buttons are scaled to 90/336 of the cover height: a cover 600 tall
                // gives 160 px.
                buttonWidth = (int) (90 * coverHeight / 336.0f);
                buttonHeight = buttonWidth;
                buttonBmp = Bitmap.createScaledBitmap(buttonBmp, buttonWidth, buttonHeight, true);
            }
            // 开始合成图片，向Canvas画封面图和播放按钮
            if (buttonBmp != null && !buttonBmp.isRecycled()) {
                Canvas cv = new Canvas(coverBmp);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                //计算播放按钮位置
                int buttonOffsetWidth = coverWidth >> 1;
                buttonOffsetWidth -= (buttonWidth >> 1);
                buttonOffsetWidth = Math.max(0, buttonOffsetWidth);

                int buttonOffsetHeight = coverHeight >> 1;
                buttonOffsetHeight -= (buttonHeight >> 1);
                buttonOffsetHeight = Math.max(0, buttonOffsetHeight);
                //根据合成情况返回临时文件或源文件路径，并回收合成bmp
                cv.drawBitmap(buttonBmp, buttonOffsetWidth, buttonOffsetHeight, paint);
                // On a failed JPEG save, resultPath stays the source path and the placeholder is
                // removed.
                if (ImageUtils.saveBitmap(coverBmp, combinedFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG)) {
                    resultPath = combinedFile.getAbsolutePath();
                } else {
                    //保存合成封面图失败，删除该临时文件
                    combinedFile.delete();
                }
            } else {
                resultPath = localImageFilePath;
            }
        } catch (OutOfMemoryError e) {
            Debug.logThrowable(e);
        } catch (Exception e) {
            Debug.logThrowable(LOG_TAG, e);
        } finally {
            // Both bitmaps are recycled here; the composed image is already on disk when it
            // succeeded.
            if (buttonBmp != null && !buttonBmp.isRecycled()) {
                buttonBmp.recycle();
                buttonBmp = null;
            }
            if (coverBmp != null && !coverBmp.isRecycled()) {
                coverBmp.recycle();
                coverBmp = null;
            }
            // Deletes the placeholder created earlier unless it is the path being returned.
            if (!combinedFile.getAbsolutePath().equals(resultPath)) {
                combinedFile.delete();
            }
            if (buttonIs != null) {
                try {
                    buttonIs.close();
                } catch (IOException e) {
                    Debug.logThrowable(LOG_TAG, e);
                }
            }
        }
        return resultPath;
    }


    /**
     * Must be set before execute; it changes the crop, file name and button in buildShareCoverPic.
     */
    public void setMiniProgram(boolean miniProgram) {
        this.miniProgram = miniProgram;
    }

    /**
     * Must be set before execute, because onPreExecute reads it when building the dialog.
     */
    public void setProgressMessage(String string) {
        this.progressMessage = string;
    }


    /**
     * Runs on the worker thread; downloading and composing both happen inside this call.
     */
    @Override
    protected String doInBackground(Serializable... args) {
        return runShareTask(args);
    }

    /**
     * Runs on the main thread and dismisses the dialog first. An empty path ends with a toast only
     * in user-only mode. With no network and an invalid file, a toast replaces the callback.
     */
    protected void handleResult(String localShareUrl) {
        super.onPostExecute(localShareUrl);
        if (showProgress) {
            dismissProgressDialog();
        }
        if (TextUtils.isEmpty(localShareUrl)) {
            if (hasOnlyUser()) {
                showNetworkError();
            }
            Debug.e(LOG_TAG, "error in onPostExecute!!");
            return;
        } else {
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
            if (!networkAvailable && !FileUtils.isLocalFileValid(localShareUrl)) {
                UiHelper.showToastById(R.string.error_network);
                return;
            }
        }
        if (listener != null) {
            listener.onCoverPicLoaded(localShareUrl, shareType);
        } else {
            Debug.e(LOG_TAG, "you have not set OnLoadCoverPicTaskListener !!");
        }
    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }

    /**
     * The dialog is requested here on the main thread, before doInBackground attaches cancel
     * listeners to it.
     */
    @Override
    protected void onPreExecute() {
        if (showProgress) {
            showProgressDialog();
        }
    }
}
