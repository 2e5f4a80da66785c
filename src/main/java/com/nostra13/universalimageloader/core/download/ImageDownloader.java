package com.nostra13.universalimageloader.core.download;

/**
 * Image sources, told apart by the scheme of their uri.
 */
public interface ImageDownloader {

    enum Scheme {
        FILE("file");

        private final String uriPrefix;

        Scheme(String scheme) {
            uriPrefix = scheme + "://";
        }

        public boolean belongsTo(String uri) {
            return uri != null && uri.toLowerCase().startsWith(uriPrefix);
        }

        /**
         * Removes the scheme part ("file://") from the uri; a uri without it is returned as is.
         */
        public String crop(String uri) {
            return belongsTo(uri) ? uri.substring(uriPrefix.length()) : uri;
        }
    }
}
