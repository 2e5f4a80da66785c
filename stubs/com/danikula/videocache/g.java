/*
 * Stand-in for the video cache library's local proxy server. Nothing is proxied or downloaded here:
 * a URL whose cache file (the MD5 of the URL, in the cache directory) exists is answered with that
 * file, any other URL is answered unchanged.
 */
package com.danikula.videocache;

import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class g {
    private final File cacheDir;

    g(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The URL to play: the cached file when there is one, else the original URL. */
    public String a(String url) {
        File file = c(url);
        return file.exists() ? Uri.fromFile(file).toString() : url;
    }

    /** Whether url is cached. */
    public boolean b(String url) {
        return c(url).exists();
    }

    /** Drops the cached copy of url (there is no report server to upload to). */
    public void b(String url, boolean isUpload) {
        c(url).delete();
    }

    /** Registers a listener for url: with no downloads here it is never called. */
    public void a(a_2 listener, String url) {
    }

    public void b(a_2 listener, String url) {
    }

    /** The cache file of url. */
    public File c(String url) {
        String name = String.valueOf(url);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception ignored) {
        }
        return new File(cacheDir, name);
    }
}
