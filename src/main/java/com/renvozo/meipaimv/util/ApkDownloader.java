/*
 * Downloads an installer package through the system DownloadManager and opens the package
 * installer when that download finishes. If the download service is disabled or enqueueing throws,
 * it hands the URL to the browser instead. download() is the entry point: it validates the URL,
 * checks the service state, deletes a leftover file and calls startDownload, which lazily creates
 * the manager and a completion receiver on the application context. The single shared instance
 * keeps downloadId as its only in-flight marker, and release() tears the receiver and state down
 * so a later download() rebuilds them.
 */
package com.renvozo.meipaimv.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.framework.R;

import java.io.File;

/**
 * 安装包下载封装
 */
public class ApkDownloader {
    private DownloadManager downloadManager;
    private BroadcastReceiver completeReceiver;
    /**
     * Id of the queued download, or -1 when none is pending. download() refuses to start another
     * while it is not -1, and the receiver resets it before installing.
     */
    private long downloadId = -1;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class SingletonHolder {
        private static final ApkDownloader INSTANCE = new ApkDownloader();
    }

    private ApkDownloader() {
    }

    public static ApkDownloader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 根据下载的id获取本地已下载的文件
     */
    private File getDownloadedFile(DownloadManager downloadManager, long downloadId) {
        // Without a manager or a pending id there is nothing to query, so callers get null and
        // openApk does nothing.
        if (downloadManager == null || downloadId == -1) {
            return null;
        }
        // 根据ID查找这个下载的文件
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // Filtering on success means a failed or unfinished download yields an empty cursor and a
        // null file.
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

        Cursor cursor = downloadManager.query(query);
        File file = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (!TextUtils.isEmpty(url)) {
                    file = new File(Uri.parse(url).getPath());
                }
            }
            // Closed on every non-null cursor, whether or not a row was found.
            cursor.close();
        }
        return file;
    }

    /**
     * 安装本地apk文件
     */
    private void openApk(File file) {
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 授予读取文件Uri的权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(
                    UriUtils.getFileUri(BaseApplication.getApplication(), file),
                    "application/vnd.android.package-archive");
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getBaseApplication().startActivity(intent);
        }
    }

    /**
     * 启动下载
     */
    private void startDownload(String url, String apkName) throws Exception {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) BaseApplication.getBaseApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        // Registered once and reused across downloads until release() clears it. It reacts only to
        // the id stored in downloadId, so completions of other downloads are ignored.
        if (completeReceiver == null) {
            completeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // get complete download id
                    if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        if (downloadId != -1 && downloadId == completeDownloadId) {
                            // Clearing downloadId before opening the installer lets a new
                            // download() start even if the file lookup returns null.
                            downloadId = -1;
                            openApk(getDownloadedFile(downloadManager, completeDownloadId));
                        }
                    }
                }
            };
            BaseApplication.getBaseApplication().registerReceiver(completeReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        //创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //设置在什么网络情况下进行下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //设置通知栏显示方式
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The notification stays visible after completion and the entry appears in the system
        // Downloads list.
        request.setVisibleInDownloadsUi(true);
        //设置文件保存路径到应用外部存储的Downloads目录中
        request.setDestinationInExternalFilesDir(BaseApplication.getBaseApplication(),
                Environment.DIRECTORY_DOWNLOADS,
                apkName);
        request.setMimeType("application/vnd.android.package-archive");
        //设置通知栏标题
        request.setTitle(BaseApplication.getApplication().getResources()
                .getString(R.string.download_apk_meipai_new_version_updating));
        //添加请求到下载队列
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Treats the download service as usable unless its package is in any of the three disabled
     * states. If the lookup throws, it reports false, so download() goes to the browser.
     */
    private boolean isDownloadManagerEnabled(Context context) {
        boolean downloadManagerEnabled = false;
        try {

            int state = context.getPackageManager()
                    .getApplicationEnabledSetting("com.android.providers.downloads");
            boolean isDisabled = (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                  || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                                  || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);

            downloadManagerEnabled = !isDisabled;
        } catch (Exception ignored) {
        }
        return downloadManagerEnabled;
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. If starting it throws, for instance when
     * no handler exists, the invalid-URL toast is shown instead.
     */
    private void openInBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getBaseApplication().startActivity(intent);
        } catch (Exception e) {
            UiHelper.showToastById(R.string.disenable_download_url);
        }
    }

    public void download(String url) {
        if (TextUtils.isEmpty(url)) {
            UiHelper.showToastById(R.string.disenable_download_url);
        } else {
            // Only URLs containing .apk anywhere are downloaded: a URL ending in .apk?v=2 passes,
            // while other URLs only get the invalid-URL toast.
            if (url.contains(".apk")) {
                if (isDownloadManagerEnabled(BaseApplication.getBaseApplication())) {
                    try {
                        // A pending id means a download is still running, so a second tap only
                        // shows the wait message.
                        if (downloadId == -1) {
                            File appDataDir = BaseApplication.getBaseApplication()
                                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                            if (appDataDir != null) {
                                // Removes any earlier copy at the exact path startDownload writes
                                // to in the app's external Downloads folder.
                                File apk = new File(appDataDir.getAbsolutePath() + File.separator + "yumyum.apk");
                                if (apk.exists()) {
                                    apk.delete();
                                }
                            }
                            startDownload(url, "yumyum.apk");
                            UiHelper.showToastById(R.string.download_apk_begin_to_download);
                        } else {
                            UiHelper.showToastById(R.string.download_apk_downloading_install_package_and_wait);
                        }
                    } catch (Exception e) {
                        // Any failure while preparing or enqueueing falls back to letting the
                        // browser fetch the file.
                        openInBrowser(url);
                    }
                } else {
                    openInBrowser(url);
                }
            } else {
                UiHelper.showToastById(R.string.disenable_download_url);
            }
        }
    }

    /**
     * Undoes startDownload's setup by unregistering the receiver, forgetting the pending id and
     * dropping the manager; the next download() recreates them. A download still running is not
     * removed from the queue, but its completion no longer opens the installer.
     */
    public void release() {
        if (completeReceiver != null) {
            BaseApplication.getBaseApplication().unregisterReceiver(completeReceiver);
            completeReceiver = null;
        }
        if (downloadId != -1) {
            downloadId = -1;
        }
        downloadManager = null;
    }
}
