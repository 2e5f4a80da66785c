package com.renvozo.meipaimv.api.net;

/**
 * Result of {@link HttpClient#download}.
 */
public interface DownloadCallback {

    void onFailure(int code, String response, String url);

    void onSuccess(String url);
}
