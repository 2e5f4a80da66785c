/*
 * Immutable pair of source URL and target path. From outside it can only be created through the
 * builder, which collects both values and passes them to the private constructor.
 */
package com.renvozo.meipaimv.api.net;

/**
 * A file to fetch from url and store at localPath, run by {@link HttpClient#execute}.
 */
public class DownloadRequest {
    private final String url;
    private final String localPath;

    private DownloadRequest(String url, String localPath) {
        this.url = url;
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public static class DownloadRequestBuilder {
        private final String url;
        private final String localPath;

        public DownloadRequestBuilder(String url, String localPath) {
            this.url = url;
            this.localPath = localPath;
        }

        /**
         * Each call makes a new request from the same two values.
         */
        public DownloadRequest build() {
            return new DownloadRequest(url, localPath);
        }
    }
}
