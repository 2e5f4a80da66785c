/*
 * Checks a user's credentials by posting an SDK token, and optionally a platform name, to
 * /oauth/verify_credentials.json through BaseApi.requestAsync.
 */
package com.renvozo.meipaimv.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.account.bean.OauthBean;

/**
 * OAuth相关接口
 *
 */
public class OauthApi extends BaseApi {
    private final static String oauthPath = baseUrl + "/oauth";

    public OauthApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    /**
     * 验证用户合法性
     *
     * @param sdkToken    包含用户标识信息的令牌
     * @param platform    平台，可为空
     * @param apiRequest 回调
     */
    public void verifyCredentials(String sdkToken, @Nullable String platform, ApiRequest<OauthBean> apiRequest) {
        String url = oauthPath + "/verify_credentials.json";
        RequestParams params = new RequestParams();
        // sdk_token is always sent; platform is sent only when non-empty.
        params.put("sdk_token", sdkToken);

        if (!TextUtils.isEmpty(platform)) {
            params.put("platform", platform);
        }

        super.requestAsync(url, params, "POST", apiRequest);
    }
}
