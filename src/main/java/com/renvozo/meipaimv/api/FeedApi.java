/*
 * Fetches feed pages, either one user's media or the friend timeline, as async GETs under the
 * /feed path. PagingParams getters are mapped onto query keys. Most values are added only when
 * positive or non-empty, so a zero leaves its key out.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;

/**
 * Feed相关接口
 *
 */
public class FeedApi extends BaseApi {
    private final static String feedPath = baseUrl + "/feed";

    public FeedApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    /**
     * 获取用户发表的Media
     *
     * @param callback    回调
     */
    public void fetchUserMedia(PagingParams pagingParams, ApiRequest<MediaBean> callback) {
        String url = feedPath + "/user_media.json";
        RequestParams params = new RequestParams();

        // getMaxId fills uid, getKeyword fills screen_name, getFromId fills max_id, getPage fills
        // count and getCount fills page.
        if (pagingParams.getMaxId() > 0) {
            params.put("uid", pagingParams.getMaxId());
        }
        if (!TextUtils.isEmpty(pagingParams.getKeyword())) {
            params.put("screen_name", pagingParams.getKeyword());
        }
        if (pagingParams.getFromId() > 0)
            params.put("max_id", pagingParams.getFromId());
        if (pagingParams.getPage() > 0) {
            params.put("count", pagingParams.getPage());
        }
        if (pagingParams.getCount() > 0) {
            params.put("page", pagingParams.getCount());
        }

        super.requestAsync(url, params, "GET", callback);
    }

    /**
     * 获取该用户关注用户的Feed
     *
     * @param pagingParams 分页参数
     * @param callback     回调
     */
    public void fetchFriendFeed(PagingParams pagingParams, ApiRequest<FeedMVBean> callback) {
        String url = feedPath + "/friend.json";
        RequestParams params = new RequestParams();

        // type from getPageSize is sent even when it is zero; getSinceId goes out as uniq_time.
        if (pagingParams.getPageSize() >= 0) {
            params.put("type", pagingParams.getPageSize());
        }
        if (pagingParams.getFromId() > 0)
            params.put("max_id", pagingParams.getFromId());

        if (pagingParams.getPage() > 0) {
            params.put("count", pagingParams.getPage());
        }

        if (pagingParams.getCount() > 0) {
            params.put("page", pagingParams.getCount());
        }
        if (pagingParams.getSinceId() > 0)
            params.put("uniq_time", pagingParams.getSinceId());
        // type is put once more, with the fixed value 1, after the getPageSize value above.
        params.put("type", 1);
        super.requestAsync(url, params, "GET", callback);
    }
}
