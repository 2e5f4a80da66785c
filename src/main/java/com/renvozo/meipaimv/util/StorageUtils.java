/*
 * Checks the external storage state and measures free space in KB.
 */
package com.renvozo.meipaimv.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间计算类
 */
public class StorageUtils {

    /**
     * 外部存储空间是否存在
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Read-only media also counts as present.
        return state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    /**
     * 是否有足够的空间存储文件
     *
     * @param needStoreInMegabyte 文件大小，单位M
     * @return 是否空间充足
     */
    public static boolean hasEnoughSpace(float needStoreInMegabyte) {
        //未指定大小时默认需要50M
        long detectSpace = needStoreInMegabyte <= 0 ? 1024 * 50 : (long) (1024 * needStoreInMegabyte);
        // Megabytes become KB, so 100.5 gives 102912, and 0 or less means 51200 (50 MB). When
        // getAvailableStorageKb returns -1, the comparison is always false.
        return detectSpace <= getAvailableStorageKb();
    }

    /**
     * 获取可用存储空间
     *
     * @return 可用存储空间大小，单位KB
     */
    public static long getAvailableStorageKb() {
        // Stays -1 unless the state is MEDIA_MOUNTED, so checking, read-only and unmounted storage
        // all report -1.
        long availableSpace = -1L;
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_CHECKING.equals(state)) {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File file = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(file.getPath());
                long blockSize = statFs.getBlockSize();
                long availableBlocks = statFs.getAvailableBlocks();
                // Block size times available blocks gives bytes, then dividing by 1024 gives KB:
                // 4096-byte blocks with 1,000,000 free give 4,000,000 KB.
                availableSpace = blockSize * availableBlocks;
                availableSpace /= 1024;//以下为了得到KB
            }
        }
        return availableSpace;
    }
}
