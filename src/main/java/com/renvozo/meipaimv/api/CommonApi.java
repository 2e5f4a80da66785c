/*
 * Builds the parameters for user search, polling, messages, unread counts and web sharing, then
 * hands each to BaseApi.requestAsync. The web share uses POST and the others use GET. Most
 * optional values are added only when set, meaning positive numbers and non-empty strings, so
 * unset fields are left out.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.UnreadCount;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.polling.PollingBean;
import com.renvozo.meipaimv.community.share.type.ExternalShareType;

/**
 * 基础请求相关接口
 *
 */
public class CommonApi extends BaseApi {
    private final static String commonPath = baseUrl + "/common";

    public CommonApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    /**
     * Filter input for fetchPolling. The -1 defaults mean "not set", so a fresh instance sends
     * neither status nor open_type.
     */
    public static class  InteractParams{
        public int status=-1;
        public int openType=-1;
        public String fields;
    }

    /**
     * The only method in this class that returns the value from requestAsync, which is url without
     * its query string. type, q and source are always put, even when null or zero.
     */
    public  String searchUsers(PagingParams pagingParams,String source, ApiRequest<UserBean> apiRequest){
        String url =baseUrl +"/search/user.json";
        RequestParams params=new RequestParams();
        if(pagingParams.getPage()>0){
            params.put("count",pagingParams.getPage());
        }
        if(pagingParams.getCount()>0){
            params.put("page",pagingParams.getCount());
        }
        params.put("type",pagingParams.getPageSize());
        params.put("q",pagingParams.getTag());
        params.put("source",source);
        
       return  requestAsync(url,params,"GET",apiRequest);
    }
    public void fetchPolling(InteractParams interactParams, ApiRequest<PollingBean> apiRequest) {
        String url=baseUrl+"/common/interact.json";
        RequestParams params=new RequestParams();
        // status is sent only when above zero, while open_type is sent from zero up. For example,
        // status 0 with openType 0 sends just open_type=0.
        if(interactParams.status>0){
            params.put("status",interactParams.status);
        }
        if(interactParams.openType>=0){
            params.put("open_type",interactParams.openType);
        }
        if(!TextUtils.isEmpty(interactParams.fields)){
            params.put("fields",interactParams.fields);
        }
        requestAsync(url,params, "GET",apiRequest);
    }

    public void fetchMessages(MessageQuery messageQuery,ApiRequest<MessageBean> apiRequest) {
        String url =baseUrl +"/message/android.json";
        RequestParams params=new RequestParams();
        if(!TextUtils.isEmpty(messageQuery.getType())){
            params.put("type",messageQuery.getType());
        }
        if(messageQuery.getCount()>0){
            params.put("count",messageQuery.getCount());
        }
        if(messageQuery.getPage()>0){
            params.put("page",messageQuery.getPage());
        }
        if(messageQuery.getMaxId()>0){
            params.put("max_id",messageQuery.getMaxId());
        }
        requestAsync(url,params,"GET",apiRequest);
    }

    public void fetchUnreadCount(ApiRequest<UnreadCount> apiRequest){
        String url=baseUrl+"/remind/unread_count.json";
        RequestParams params=new RequestParams();
        requestAsync(url,params,"GET",apiRequest);
    }

    /**
     * The sms argument is sent under the pic_url key. weibo and facebook are always sent as 1 or
     * 0; a null shareType, or any type other than those two, sends 0 for both.
     */
    public void shareWeb(String address, String sms, String text, ExternalShareType shareType, ApiRequest<CommonBean> apiRequest) {
        String url=baseUrl+"/common/web_share.json";
        RequestParams params=new RequestParams();

        if(!TextUtils.isEmpty(address)){
            params.put("url",address);
        }
        if(!TextUtils.isEmpty(sms)){
            params.put("pic_url",sms);
        }
        if(!TextUtils.isEmpty(text)){
            params.put("text",text);
        }

        boolean share_sina = false;
        boolean share_facebook = false;

        if (shareType!=null){
            share_sina = shareType== ExternalShareType.SINA_WEIBO?true:false;
            share_facebook = shareType == ExternalShareType.FACEBOOK?true:false;
        }

        params.put("weibo",share_sina?1:0);
        params.put("facebook",share_facebook?1:0);

        requestAsync(url,params,"POST",apiRequest);
    }
}
