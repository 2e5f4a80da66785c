package com.renvozo.meipaimv.community.mediadetail2.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.util.NumberFormatUtils;

import java.io.File;

public class MediaMetadataUtil {
    private static final Object LOCK = new Object();

    /**
     * 获取文件的时长，单位毫秒.
     *
     * @param videoPath 文件路径
     * @return 文件时长，如果< 0表示获取失败
     */
    public static long getMediaDuration(final String videoPath) {
        // Stays -1 when the file is missing, the duration is not all digits, or any step throws.
        long videoDuration = -1;

        if (!isFileExists(videoPath)) {
            Debug.log("MediaMetadataUtil", "getMediaDuration [" + videoPath + "] file not exist!");
        } else {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                // Only all-digit strings are parsed. A digit string too long for a long throws in
                // parseLong, is caught, and leaves -1.
                if (NumberFormatUtils.isDigitsOnly(duration)) {
                    videoDuration = Long.parseLong(duration);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoDuration;
    }

    /**
     * A null or empty path counts as not existing.
     */
    private static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
