/*
 * Sends statistics events as POST requests to a host chosen from the ApplicationConfigure flags.
 * Each endpoint passes a null callback, so no result is reported back. The requestAsync override
 * adds the account uid to every request when one is known.
 */
package com.renvozo.meipaimv.api;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;

/**
 * 通用统计接口
 */
public final class StatisticsApi extends BaseApi {

    /**
     * Stays 0 without an OauthBean, and then no uid parameter is added.
     */
    private long uid = 0;

    public StatisticsApi(OauthBean token) {
        super(token);
        if (oauthBean != null) {
            uid = oauthBean.getUid();
        }
    }

    private String getStatisticsHost() {
        String baseUrl;
        // The pre host is checked before the beta host, so pre wins when both flags are set;
        // otherwise the https host is used.
        baseUrl = ApplicationConfigure.isPreHost() ? "http://prestatistics.api.example" : ApplicationConfigure
                .isBetaHost() ? "http://betastatistics.api.example"
                : "https://statistics.api.example";
        return baseUrl;
    }

    public void shareVideo(@NonNull RequestParams params) {
        final String url = getStatisticsHost().concat("/share/video.json");
        requestAsync(url, params, "POST", null);
    }

    public void shareExternal(@NonNull RequestParams params) {
        final String url = getStatisticsHost().concat("/share/external.json");
        requestAsync(url, params, "POST", null);
    }

    public void pushCallback(String type, String scheme) {
        final String url = getStatisticsHost().concat("/push/callback.json");
        final RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("scheme", scheme);
        // A null type or scheme is silently dropped by RequestParams.put.
        requestAsync(url, params, "POST", null);
    }

    public void reportPlay(@NonNull RequestParams params) {
        final String url = getStatisticsHost().concat("/video/play.json");
        requestAsync(url, params, "POST", null);
    }

    @Override
    protected String requestAsync(String url, RequestParams params,
                                  String method, ApiRequest request) {
        // Mutates the caller's params. Because RequestParams keeps the first value put, a uid the
        // caller already supplied wins over this one.
        if (uid > 0) {
            params.put("uid", uid);
        }
        return super.requestAsync(url, params, method, request);
    }
}
