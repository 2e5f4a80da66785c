package com.renvozo.mtuploader.bean;

/**
 * An upload token handed out by the server, with the host to upload to.
 */
public class MtTokenItem {

    private String url;

    public String getUrl() {
        return url;
    }
}
