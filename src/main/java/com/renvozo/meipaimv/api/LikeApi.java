/*
 * Likes or unlikes a media item with an async POST that carries its id; the like call can also
 * pass a positive from value. Both URLs are built straight from baseUrl.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.CommonBean;

/**
 * 点赞相关接口
 *
 */
public final class LikeApi extends BaseApi {

    public LikeApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    /**
     * 点赞Media
     *
     * @param mediaId
     * @param from
     * @param apiRequest
     */
    public void createLike(long mediaId, int from, ApiRequest<CommonBean> apiRequest) {
        final String url = baseUrl + "/like/create.json";
        RequestParams params = new RequestParams();

        params.put("id", mediaId);
        // from is sent only when positive, so 0 leaves the key out.
        if (from > 0) {
            params.put("from", from);
        }

        requestAsync(url, params, "POST", apiRequest);
    }

    /**
     * 取消点赞
     *
     * @param mediaId
     * @param apiRequest
     */
    public void destroyLike(long mediaId, ApiRequest<CommonBean> apiRequest) {
        final String url = baseUrl + "/like/destroy.json";
        RequestParams params = new RequestParams();

        params.put("id", mediaId);

        requestAsync(url, params, "POST", apiRequest);
    }
}
