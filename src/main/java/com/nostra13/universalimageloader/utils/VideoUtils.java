/*
 * Detects video URIs and produces thumbnails for them. Content URIs are checked by the MIME type
 * their provider reports. Plain paths are checked by the MIME type of their file extension.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public class VideoUtils {

    /**
     * Because this is false, isVideoContentUri takes the MIME-type branch.
     */
    private static final boolean TRY_NEW_API = false;

    public static Bitmap getVideoThumbnailFromFile(String filePath) {
        return ThumbnailUtils.createVideoThumbnail(filePath, 1);
    }

    public static Bitmap getVideoThumbnailFromContent(Context context, Uri uri) {
        String lastPath = uri.getLastPathSegment();
        // The last path segment must be a number: a URI ending in 42 gives id 42, and anything
        // else throws NumberFormatException.
        Long videoId = Long.valueOf(lastPath);
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    public static boolean isVideoContentUri(Context context, Uri uri) {
        boolean isVideo = false;
        if (!TRY_NEW_API) {
            // A null MIME type leaves the result false.
            String mimeType = context.getContentResolver().getType(uri);
            if (mimeType != null) {
                isVideo = mimeType.startsWith("video/");
            }
        } else {
            String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
            Cursor videoCursor = context.getContentResolver().query(uri, videoProjection, null, null, null);
            try {
                if (videoCursor != null && videoCursor.getCount() == 1) {
                    videoCursor.moveToFirst();
                    int dataColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String videoFilePath = videoCursor.getString(dataColumn);
                    VideoUtils.isVideoFileUri(videoFilePath);
                }
            } finally {
                if (videoCursor != null) {
                    // The cursor is closed in finally even if reading it throws.
                    videoCursor.close();
                }
            }
        }
        return isVideo;
    }

    /**
     * @param uri 完整的Path 数据
     * @return
     */
    public static boolean isVideoFileUri(String uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        // When no extension can be taken from the URL form, the file scheme is stripped and the
        // text after the last dot is lowercased. With no dot, lastIndexOf is -1 and the whole name
        // is used.
        if (TextUtils.isEmpty(extension)) {
            String path = ImageDownloader.Scheme.FILE.crop(uri);
            File file = new File(path);
            int lastIndexOf = file.getName().lastIndexOf('.');
            extension = file.getName().substring(lastIndexOf + 1).toLowerCase();
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // A MIME type with no match leaves the result false, and so does one outside the video/
        // family.
        if (mimeType != null) {
            return mimeType.startsWith("video/");
        }
        return false;

    }
}
