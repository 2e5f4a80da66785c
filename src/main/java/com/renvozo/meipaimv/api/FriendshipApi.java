/*
 * Wraps the follow endpoints under the /friendship path, all sent through BaseApi.requestAsync.
 * Listing a user's friends or followers uses GET; creating or removing a follow uses POST. The
 * target user id is always sent, while count, page, from and with_caption are added only when
 * positive or true.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.UserBean;

/**
 * 关注相关接口
 *
 */
public class FriendshipApi extends BaseApi {
    private final static String friendshipPath = baseUrl + "/friendship";

    public FriendshipApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    /**
     * 获取我该用户的关注列表
     *
     * @param uid
     * @param count
     * @param page
     * @param callback
     */
    public void fetchFriends(long uid, int count, int page, ApiRequest<UserBean> callback) {
        String url = friendshipPath + "/friend.json";
        RequestParams params = new RequestParams();

        // uid is sent even when zero; count and page are left out unless positive.
        params.put("uid", uid);

        if (count > 0) {
            params.put("count", count);
        }

        if (page > 0) {
            params.put("page", page);
        }

        super.requestAsync(url, params, "GET", callback);
    }

    /**
     * 获取我该用户的订阅列表
     *
     * @param uid
     * @param count
     * @param page
     * @param withCaption
     * @param callback
     */
    public void fetchFollowers(long uid, int count, int page, boolean withCaption, ApiRequest<UserBean> callback) {
        String url = friendshipPath + "/follower.json";
        RequestParams params = new RequestParams();
        params.put("uid", uid);

        if (count > 0) {
            params.put("count", count);
        }

        if (page > 0) {
            params.put("page", page);
        }
        // with_caption is only ever sent as 1; false leaves the key out.
        if (withCaption) {
            params.put("with_caption", 1);
        }
        super.requestAsync(url, params, "GET", callback);
    }

    /**
     * 添加关注
     *
     * @param uid
     * @param from
     * @param apiRequest
     */
    public void createFriendship(long uid, int from, ApiRequest<UserBean> apiRequest) {
        String url = friendshipPath + "/create.json";
        RequestParams params = new RequestParams();
        // Here the target user id goes under id, not uid as in the list calls. from is added only
        // when positive.
        params.put("id", uid);
        if (from > 0) {
            params.put("from", from);
        }
        super.requestAsync(url, params, "POST", apiRequest);
    }

    /**
     * Sends the same request as createFriendship with the same arguments.
     */
    public void follow(long uid, int from, ApiRequest<UserBean> apiRequest) {
        createFriendship(uid, from, apiRequest);
    }

    /**
     * 取消关注
     *
     * @param uid
     * @param apiRequest
     */
    public void destroyFriendship(long uid, ApiRequest<UserBean> apiRequest) {
        String url = friendshipPath + "/destroy.json";
        RequestParams params = new RequestParams();
        params.put("id", uid);
        super.requestAsync(url, params, "POST", apiRequest);
    }
}
