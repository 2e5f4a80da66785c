/*
 * Builds the app's storage folder paths and creates the folders. Fixed paths under APP_DATA_DIR
 * are computed once when the class loads, and the static block resolves and creates the camera
 * folder. The cache-based getters resolve lazily, keep the result in static fields, and create the
 * folder before returning it. getExternalCachePath is the base for getCacheRootDir,
 * getMediaSavePath and getMpwebPath, and it falls back to the fixed cache folder when the platform
 * reports no external cache directory.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.util.debug.DebugConfig;

import java.io.File;
import java.net.URLEncoder;

/**
 * app内部存储路径管理类
 *
 */
public class StoragePaths {

    private static final String TAG = StoragePaths.class.getSimpleName();

    /* 存储路径的配置 beginning */

    //获取路径规则：存储路径后缀+安装包名
    public static final String APP_DATA_DIR =
        Environment.getExternalStorageDirectory() + "/Android/data/" + DebugConfig
            .getPackageName();

    /**
     * Fallback cache folder, read only by getExternalCachePath when the platform gives no external
     * cache directory.
     */
    private static final String cacheDir = APP_DATA_DIR + "/cache";
    private static final String customFilesDir = APP_DATA_DIR + "/customFiles";

    private static final String videoSavedDir = customFilesDir + File.separator + "VideoSaved";

    /**
     * Declared before the static block, so it is already set when getCameraPath falls back to it
     * during class loading.
     */
    private static final String cameraDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera";

    /**
     * 拍摄下载的贴纸
     */
    private static final String sucaiDir = APP_DATA_DIR + "/sucai";

    private static final String giftsDir = APP_DATA_DIR + "/gifts";
    private static final String giftsLiveDir = APP_DATA_DIR + "/giftslive";//直播礼物
    /**
     * 彩蛋存放目录
     */
    private static final String eggsDir = APP_DATA_DIR + "/eggs";

    private static final String subtitleDir = APP_DATA_DIR + "/subtitle";
    private static final String arDir = APP_DATA_DIR + "/ar";
    private static final String filterDir = APP_DATA_DIR + "/filter";


    private static final String fabbyDir = APP_DATA_DIR + "/fabby";
    private static final String beautyDir = APP_DATA_DIR + "/beauty";
    private static final String emotagDir = APP_DATA_DIR + "/Emotag";



    /**
     * 配乐的目录
     */
    private static final String bgMusicDir = APP_DATA_DIR + "/bgmusic";
    private static final String photoDir = APP_DATA_DIR + "/photo";
    private static final String platformMusicDir = APP_DATA_DIR + "/platformMusic";

    /**
     * 子特效目录
     */
    private static final String subEffectsDir = APP_DATA_DIR + "/sub_effects";
    /* 存储路径的配置 end */

    /* 无网缓存 beginning */
    private static String mpwebPath;

    /* 无网缓存 end */

    /**
     * 获取外部存储的缓存路径
     */
    private static String externalCachePath;

    private static String extraPath = "";
    /**
     * 获取图片保存路径
     */
    private static String cameraPath;

    private static String scratchPath;

    static {
        // Runs after all the field initializers above, since static initialization follows textual
        // order. The local File named cameraDir hides the string field of the same name.
        cameraPath = getCameraPath();

        File cameraDir = new File(cameraPath);
        if(!cameraDir.exists()) cameraDir.mkdirs();

        scratchPath = "";
    }


    /**
     * 优先使用 getExternalCacheDir
     */
    public static String getExternalCachePath() {
        // Resolved once; later calls return the stored path without checking or creating the
        // folder again.
        if (TextUtils.isEmpty(externalCachePath)) {
            Context context = BaseApplication.getApplication().getApplicationContext();
            if (context != null) {
                File externalCacheDir = context.getExternalCacheDir();
                if (externalCacheDir != null) {
                    externalCachePath = externalCacheDir.getPath();
                }
            }

            //如果为空，则使用老的 cacheDir
            if (TextUtils.isEmpty(externalCachePath)) {
                // Used when there is no context or the platform returns null, as it does when
                // external storage is unavailable.
                externalCachePath = cacheDir;
            }

            File externalCache = new File(externalCachePath);
            if (!externalCache.exists()) {
                externalCache.mkdirs();
            }
        }
        return externalCachePath;
    }

    /**
     * 判断是否为mtmv地址的scheme
     *
     * @param path 需要判断的路径
     * @return true mtmv地址
     */
    public static boolean isMtmvScheme(String path) {
        if (!TextUtils.isEmpty(path) && path.startsWith("mtmv://")) {
            return true;
        }
        return false;
    }

    /**
     * 返回外部缓存目录的上一级目录
     */
    public static String getCacheRootDir() {
        //优先使用 getExternalCacheDir目录
        String rootDir = StoragePaths.getExternalCachePath();
        if (!TextUtils.isEmpty(rootDir)) {
            // Drops the last path segment, so a cache path ending in /Android/data/<pkg>/cache
            // becomes /Android/data/<pkg>. A path whose only slash is at index 0 is returned
            // unchanged.
            int index = rootDir.lastIndexOf("/");
            if (index > 0) {
                rootDir = rootDir.substring(0, index);
            }
        }
        return rootDir;
    }

    /**
     * 构建WebView的Url Scheme
     *
     * @param url 需要处理的url
     * @return mtmv格式的地址
     */
    public static String buildWebViewScheme(String url) {
        StringBuilder mtmvBuilder = new StringBuilder();
        mtmvBuilder.append("mtmv://webview?");
        mtmvBuilder.append("url=").append(URLEncoder.encode(url));
        return mtmvBuilder.toString();
    }

    /**
     * 获取缓存路径，同getExternalCachePath
     */
    public static String getCacheDirectory() {
        return getExternalCachePath();
    }

    /**
     * 获取图片的预览路径
     */
    public static String getCameraPath() {

        // Prefers the external storage root plus /DCIM/Camera, falls back to the fixed cameraDir,
        // and creates the folder if it is missing.
        if (TextUtils.isEmpty(cameraPath)) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                cameraPath = dir.toString() + "/DCIM/Camera";
            }
        }
        if (TextUtils.isEmpty(cameraPath)) {
            cameraPath = cameraDir;
        }

        if (!TextUtils.isEmpty(cameraPath)) {
            File cameraDir = new File(cameraPath);
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
        }
        return cameraPath;
    }

    /**
     * 将系统的一些媒体文件做保存地址
     */
    public static String getMediaSavePath() {
        // A folder under the cache path, created on each call if missing; VideoCacheManager uses
        // it as its video cache directory.
        String apkDir =
                StoragePaths.getCacheDirectory() + "/media_save";
        File file = new File(apkDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return apkDir;
    }


    /**
     * 获取无网络缓存的地址
     */
    public static String getMpwebPath() {
        // Sits beside the cache folder under the cache root, or under APP_DATA_DIR if the root is
        // empty. Unlike the cache path, this folder is checked and created on every call.
        if (TextUtils.isEmpty(mpwebPath)) {
            String rootDir = getCacheRootDir();
            if (!TextUtils.isEmpty(rootDir)) {
                mpwebPath = rootDir + "/mpweb";
            } else {
                mpwebPath = APP_DATA_DIR + "/mpweb";
            }

        }
        File dir = new File(mpwebPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return mpwebPath;
    }


    /**
     * 获取app在外存上的根目录
     */
    public static String getAppDataDir() {
        return APP_DATA_DIR;
    }



}
