/*
 * Builds RequestParams for user endpoints under baseUrl + "/user" and sends them through
 * BaseApi.requestAsync. Optional fields are added only when they look set, and results go to the
 * supplied ApiRequest callbacks.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.type.ExternalShareType;

public class UserApi extends BaseApi {

    /**
     * Built from baseUrl when the class is initialized.
     */
    private static final String USER_PATH = baseUrl + "/user";

    public UserApi(OauthBean token) {
        super(token);
    }

    /**
     * 封装显示参数
     *
     * @param id     用户id
     * @param name 用户的名字
     * @param from   来源，大于0时才传
     */
    public void showUser(long id, String name, int from,
                        ApiRequest<UserBean> callback) {
        String path = USER_PATH + "/show.json";

        RequestParams params = new RequestParams();

        // Each field is optional: id only when greater than 0, name only when non-empty, from only
        // when greater than 0, so all three can be omitted.
        if (id > 0) {
            params.put("id", id);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (from > 0) {
            params.put("from", from);
        }
        requestAsync(path, params, "GET", callback);
    }

    public void shareUser(long id, String message, ExternalShareType type, ApiRequest<CommonBean> callback) {
        String path = USER_PATH + "/share.json";

        RequestParams params = new RequestParams();
        params.put("id", id);
        // A null message is dropped by put(String, String), so text is then omitted.
        params.put("text", message);
        int sina = 0;
        int facebook = 0;
        // A null type leaves both flags 0. SINA_WEIBO sets only weibo to 1, FACEBOOK sets only
        // facebook to 1, and any other type sends both as 0.
        if(type!=null){
            sina = type == ExternalShareType.SINA_WEIBO? 1 : 0;
            facebook = type == ExternalShareType.FACEBOOK? 1 : 0;
        }
        params.put("weibo", sina);
        params.put("facebook", facebook);
        requestAsync(path, params, "POST", callback);
    }

    public void showCurrentUser(ApiRequest<UserBean> callback) {
        // When not logged in, no request is sent and the callback is never invoked.
        if (AccountHelper.isLoggedIn()) {
            String url = USER_PATH + "/show_current.json";
            RequestParams params = new RequestParams();
            requestAsync(url, params, "GET", callback);
        }
    }

    public void updateProfile(ProfileParams params, ApiRequest<UserBean> callback) {
        String path = USER_PATH + "/update.json";

        RequestParams requestParams = new RequestParams();

        if (!TextUtils.isEmpty(params.getScreenName())) {
            requestParams.put("screen_name", params.getScreenName());
        }
        if (!TextUtils.isEmpty(params.getGender())) {
            requestParams.put("gender", params.getGender());
        }
        // The check is greater than -1, so 0 is sent and only -1 means unset.
        if (params.getCountry() > -1) {
            requestParams.put("country", params.getCountry());
        }
        if (params.getProvince() > -1) {
            requestParams.put("province", params.getProvince());
        }
        if (params.getCity() > -1) {
            requestParams.put("city", params.getCity());
        }
        if (!TextUtils.isEmpty(params.getBirthday())) {
            requestParams.put("birthday", params.getBirthday());
        }
        // Only null is filtered, so an empty description is sent.
        if (params.getDescription() != null) {
            requestParams.put("description", params.getDescription());
        }
        String avatar = params.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            requestParams.put("avatar", avatar);
        }

        requestAsync(path, requestParams, "POST", callback);
    }

    public void createAccount(String sdkToken, String from, ApiRequest<OauthBean> callback) {
        String url = USER_PATH + "/account_create.json";
        RequestParams params = new RequestParams();
        params.put("sdk_token", sdkToken);
        // platform is optional; sdk_token is always attempted, but a null token is dropped by put.
        if (!TextUtils.isEmpty(from)) {
            params.put("platform", from);
        }
        requestAsync(url, params, "POST", callback);
    }
}
