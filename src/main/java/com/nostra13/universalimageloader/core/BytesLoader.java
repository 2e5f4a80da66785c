package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the raw bytes of an image, e.g. to decode a GIF again.
 */
public class BytesLoader {

    /**
     * Reads the bytes of a local image: a "file://" uri or a plain path.
     *
     * @return the bytes, or null when the file is missing or cannot be read
     */
    public byte[] loadGifBytesLocal(ImageLoaderConfiguration configuration, String uri, DisplayImageOptions options) {
        if (uri == null) {
            return null;
        }
        File file = new File(ImageDownloader.Scheme.FILE.crop(uri));
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeSilently(in);
        }
    }
}
