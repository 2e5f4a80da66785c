/*
 * Builds DisplayImageOptions presets and sets up the ImageLoader singleton. Public overloads fill
 * in defaults and pass to two private builders. Those builders apply placeholder ids and decode
 * sizes only when they are positive, so 0 keeps the library default. The init methods do nothing
 * for a null context or an already initialised loader, unless reconfiguration is requested, in
 * which case the loader is destroyed and initialised again. Both take their thread pool size from
 * CPUUtils.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载配置工具类
 */
public class ConfigurationUtils {

    /**
     * 获取相册和照片浏览界面里的缩略图加载设置
     *
     * @return
     */
    public static DisplayImageOptions getAlbumThumbsDisOptions(int defaultDecodeSize, int defaultRes) {
        // The argument order differs from this method's own: defaultRes is used for the loading,
        // empty-URI and failure images, and the decode size goes last.
        return getAlbumThumbsDisOptions(defaultRes,defaultRes,defaultRes, defaultDecodeSize);
    }

    /**
     * Thumbnail options: caching in memory and on disk, JPEG at quality 50 and EXIF orientation
     * are always set; placeholders and size limits are set only for positive values.
     */
    private static DisplayImageOptions getAlbumThumbsDisOptions(int defaultLoadingRes, int defaultEmptyUriRes, int defaultFailRes, int defaultDecodeSize) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (defaultLoadingRes > 0) {
            builder.showImageOnLoading(defaultLoadingRes);
        }

        if (defaultEmptyUriRes > 0) {
            builder.showImageForEmptyUri(defaultEmptyUriRes);
        }

        if (defaultFailRes > 0) {
            builder.showImageOnFail(defaultFailRes);
        }

        if (defaultDecodeSize > 0) {
            // One size is used for both width and height, so a decode size of 200 bounds cached
            // bitmaps to a 200 by 200 box in memory and on disk.
            builder.memoryCacheExtraOptions(defaultDecodeSize, defaultDecodeSize);
            builder.diskCacheExtraOptions(defaultDecodeSize, defaultDecodeSize);
        }

        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.compressFormat(Bitmap.CompressFormat.JPEG);
        builder.compressQuality(50);

        builder.considerExifParams(true);

        return builder.build();
    }

    @Deprecated
    public static DisplayImageOptions getAlbumThumbsDisOptions(Resources resources, int resId) {
        // The Resources argument is not used; a decode size of 0 leaves both cache size limits
        // unset.
        return getAlbumThumbsDisOptions(resId, resId, resId, 0);
    }

    @Deprecated
    public static DisplayImageOptions getAlbumThumbsDisOptions(Resources resources, int defaultLoadingRes, int defaultEmptyUriRes, int defaultFailRes) {
        return getAlbumThumbsDisOptions(defaultLoadingRes, defaultEmptyUriRes, defaultFailRes,0);
    }

    /**
     * 获取Common 加载的设置
     *
     * @param resourceRes 默认
     * @return
     */
    public static DisplayImageOptions getCommonDisplayOptions(int resourceRes, boolean cacheMultiScaleImagesOnDisk, int defaultDecodeSize) {
        // Null Resources, null format and quality 0 make the builder skip those settings and keep
        // the library defaults for format and quality.
        return getCommonDisplayOptions(null, resourceRes, null, 0, false, cacheMultiScaleImagesOnDisk, defaultDecodeSize);
    }

    public static DisplayImageOptions getCommonDisplayOptions(Resources resources, int resourceRes) {
        return getCommonDisplayOptions(resources, resourceRes, null, 0, false, false);
    }

    public static DisplayImageOptions getCommonDisplayOptions(Resources resources, int resourceRes, Bitmap.CompressFormat format, int quality, boolean considerExifParams, boolean cacheMultiScaleImagesOnDisk) {
        // Delegates with decode size 0, so no cache size limits are applied.
        return getCommonDisplayOptions(resources, resourceRes, format, quality, considerExifParams, cacheMultiScaleImagesOnDisk, 0);
    }

    /**
     * 为common 2 的继续设置
     *
     * @param resources                  资源
     * @param resourceRes                设置Image 的时候默认显示的图片
     * @param format                     图片保存的格式，默认是JPEG
     * @param quality                    图片保存的品质，相同格式下，JEPG
     * @param considerExifParams         是否需要设置倾斜角度
     * @param cacheMultiScaleImagesOnDisk 对于大于分辨率，是都要缩放
     * @param defaultDecodeSize           默认
     * @return
     */
    private static DisplayImageOptions getCommonDisplayOptions(Resources resources, int resourceRes, Bitmap.CompressFormat format, int quality,
                                                               boolean considerExifParams, boolean cacheMultiScaleImagesOnDisk, int defaultDecodeSize) {
        // One id serves as the loading, empty-URI and failure image, and only when it is positive.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (resourceRes > 0) {
            builder.showImageOnLoading(resourceRes);
            builder.showImageForEmptyUri(resourceRes);
            builder.showImageOnFail(resourceRes);
        }

        if (defaultDecodeSize > 0) {
            builder.memoryCacheExtraOptions(defaultDecodeSize, defaultDecodeSize);
            builder.diskCacheExtraOptions(defaultDecodeSize, defaultDecodeSize);
        }
        if (cacheMultiScaleImagesOnDisk) {
            // Stores scaled copies of different sizes on disk instead of a single one.
            builder.cacheImageMultipleSizesInDiskCache();
        }
        // 这里我们先默认全部选择支持缓存是true
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // A null format or a non-positive quality leaves the builder's default in place.
        if (format != null) {
            builder.compressFormat(format);
        }
        if (quality > 0) {
            builder.compressQuality(quality);
        }

        // Unlike the thumbnail preset, EXIF handling comes from the caller, and the public
        // overloads pass false.
        builder.considerExifParams(considerExifParams);
        return builder.build();
    }

    /**
     * 获取Common 加载的设置
     *
     * @param resources                  资源
     * @param resourceRes                默认图片
     * @param cacheMultiScaleImagesOnDisk 是否对保存缩放图片
     * @return
     */
    public static DisplayImageOptions getCommonDisplayOptions(Resources resources, int resourceRes, boolean cacheMultiScaleImagesOnDisk) {
        return getCommonDisplayOptions(resources, resourceRes, null, 0, false, cacheMultiScaleImagesOnDisk);
    }


    /**
     * 获取磁盘缓存大小
     *
     * @return
     */
    private static int getDefaultMaxDiskCacheSize() {
        // 50 * 1024 * 1024 = 52,428,800 bytes, used as the disk cache size by both init methods.
        return 50 * 1024 * 1024;
    }

    /**
     * 获取通用图片网络下载加载的设置
     *
     * @param defaultLoadingRes
     * @param defaultEmptyUriRes
     * @param defaultFailRes
     * @return
     */
    public static DisplayImageOptions getHttpDownloadDisOptions(int defaultLoadingRes, int defaultEmptyUriRes, int defaultFailRes) {
        // Ids are passed without a positivity check, unlike the private builders; caching is on in
        // memory and on disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultLoadingRes)
                .showImageForEmptyUri(defaultEmptyUriRes)
                .showImageOnFail(defaultFailRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    /**
     * 获取应用内存的大小
     *
     * @param availableMemoryPercent 准时一个0~100 的数字
     * @return
     */
    private static int getMemorySize(int availableMemoryPercent) {
        // Both ends are excluded, so 0 and 100 throw.
        if (availableMemoryPercent <= 0 || availableMemoryPercent >= 100) {
            throw new IllegalArgumentException("availableMemoryPercent must be in range (0 < % < 100)");
        }
        // Float division keeps the fraction: 25 with a 256 MiB max heap gives 64 MiB.
        return (int) (Runtime.getRuntime().maxMemory() * (availableMemoryPercent / 100F));
    }

    /**
     * 获取本地图片资源加载的设置
     *
     * @param defaultLoadingRes
     * @param defaultEmptyUriRes
     * @param defaultFailRes
     * @return
     */
    public static DisplayImageOptions getResourceDisOptions(int defaultLoadingRes, int defaultEmptyUriRes, int defaultFailRes) {
        // Memory caching only; disk caching is not enabled in this preset.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultLoadingRes)
                .showImageForEmptyUri(defaultEmptyUriRes)
                .showImageOnFail(defaultFailRes)
                .cacheInMemory(true)
                .build();
    }

    /**
     * 初始化相册的UIL 加载器
     *
     * @param context
     * @param bReConfiguration
     * @param enableLog
     */
    @Deprecated
    public static void initAlbumConfiguration(Context context, boolean bReConfiguration, boolean enableLog) {
        if (context == null) {
            return;
        }
        // The singleton is initialised only once; with bReConfiguration it is destroyed first so
        // init can take the new configuration.
        if (ImageLoader.getInstance().isInited()) {
            if (!bReConfiguration) {
                return;
            }
            ImageLoader.getInstance().destroy();
        }

        // A max heap of 128 MiB (134217728 bytes) or more gets a quarter for the memory cache, and
        // a smaller one gets a sixth: 256 MiB gives 64 MiB, and 96 MiB gives 16 MiB.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int memoryClass;

        if (maxMemory >= (int) (134217728)) {
            memoryClass = (maxMemory / 4);
        } else {
            memoryClass = (maxMemory / 6);
        }
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheSize(getDefaultMaxDiskCacheSize())
                .memoryCacheSize(memoryClass)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs(enableLog)
                .threadPoolSize(CPUUtils.getThreadSizeByCPUCore())
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * 初始化通用配置，本地加载和网络加载采用同样的配置
     *
     * @param context
     * @param bReConfiguration 是否可以重新设置
     */
    public static void initCommonConfiguration(Context context, boolean bReConfiguration) {
        initCommonConfiguration(context, bReConfiguration, false);
    }

    public static void initCommonConfiguration(Context context, boolean bReConfiguration, boolean enableLog) {
        if (context == null) {
            return;
        }
        if (ImageLoader.getInstance().isInited()) {
            if (!bReConfiguration) {
                return;
            }
            ImageLoader.getInstance().destroy();
        }

        // The same setup as the album variant except that no memoryCacheSize is given, so the
        // library picks its own memory cache size.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheSize(getDefaultMaxDiskCacheSize())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs(enableLog)
                .threadPoolSize(CPUUtils.getThreadSizeByCPUCore())
                .build();
        ImageLoader.getInstance().init(configuration);
    }
}
