/*
 * Base for the endpoint classes: it keeps the caller's OAuth access token and sends every call
 * through request into RequestExecutor.execute2. The async path queues doRequest on the HttpClient
 * executor and returns the URL at once, while the sync path runs doRequest on the calling thread.
 * doRequest fills in default headers and params and adds the access-token header for inner URLs.
 * It then lets ApiConfig adjust the request and turns params into a query string for GET or a body
 * map otherwise. Finally it wires the HttpClient response to the ApiRequest and passes any
 * X-MP-Alert header to AlertManager.
 */
package com.renvozo.meipaimv.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.grace.http.callback.HttpCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.config.ApiConfig;
import com.renvozo.meipaimv.api.helper.UrlBuilder;
import com.renvozo.meipaimv.api.net.HttpClient;
import com.renvozo.meipaimv.api.net.HttpResponseCallback;
import com.renvozo.meipaimv.apialert.AlertManager;
import com.renvozo.meipaimv.config.ApplicationConfigure;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求基类，不实现具体的接口逻辑
 * 
 */
public class BaseApi {
    /**
     * Read from ApplicationConfigure once, when the class is initialized. Subclasses build their
     * path constants from it, so a later host change does not reach them.
     */
    public static final String baseUrl = ApplicationConfigure.getHost();

    protected OauthBean oauthBean;
    protected String accessToken;

    /**
     * A null oauthBean leaves accessToken null, and then doRequest sends no access-token header.
     */
    public BaseApi(OauthBean oauthBean) {
        this.oauthBean = oauthBean;

        if (null != this.oauthBean) {
            accessToken = this.oauthBean.getAccess_token();
        }
    }

    /**
     * Runs on the caller's thread. Files and headers are read from params only when it is
     * non-null; doRequest then fills in empty defaults.
     */
    protected String requestSync(String url, RequestParams params, String method, ApiRequest apiRequest) {
        HashMap<String, File> files = params == null ? null : params.getFiles();
        HashMap<String, String> headers= params == null?null:params.getHeaders();
        return request(url, params, method, files, headers,apiRequest, false, null);
    }

    /**
     * Always passes mode 0. An async call returns url unchanged; a sync call returns requestUrl as
     * built in doRequest, which for GET includes the query string.
     */
    public  String request(
            String url, RequestParams params, String method,HashMap<String, File> files,HashMap<String, String> headers,
            ApiRequest apiRequest, boolean async, HttpCallback callback) {

        return RequestExecutor.execute2(url, params, accessToken, method, files, headers,apiRequest, async, callback,0);
    }

    protected String requestAsync(String url, RequestParams params, String method, ApiRequest apiRequest) {
        HashMap<String, File> files = params == null ? null : params.getFiles();
        HashMap<String, String> headers= params == null?null:params.getHeaders();

        return request(url, params, method, files, headers, apiRequest, true, null);
    }

    //内部类，主要区分是走后台异步请求还是前台解析请求
    private static class RequestExecutor{
        /**
         * async queues doRequest on the HttpClient executor; otherwise it runs inline. The mode
         * argument reaches doRequest only on the sync path, and the queued task always uses 0.
         */
        public static String execute2(final String url, final RequestParams params, final String accessToken, final String method, final HashMap<String, File> files, final HashMap<String, String> headers, final ApiRequest apiRequest, boolean async, HttpCallback callback,int mode){
            if(async){  //后台请求
                HttpClient.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        doRequest(url, params, accessToken, method, files, headers,apiRequest, callback,0);
                    }
                });

                // The queued request may not have run yet, so only the input url is returned.
                return url;
            }else{      //前台请求
                return doRequest(url, params, accessToken, method, files, headers,apiRequest, callback,mode);
            }
        }

        /**
         * Uses only the first X-MP-Alert value and skips a missing list, an empty list, or a null
         * or empty value. Any other value goes to AlertManager as JSON text.
         */
        public static void handleAlertHeader(Map<String, List<String>> headers){
            if (headers!=null && headers.containsKey("X-MP-Alert")){
                List<String> values=headers.get("X-MP-Alert");
                if(values!=null && !values.isEmpty()){
                    String alertValue=values.get(0);
                    if(!TextUtils.isEmpty(alertValue)){
                        AlertManager.handleApiAlertJson(alertValue);
                    }
                }
            }
        }

        /**
         * 发起同步请求
         *
         * @param path        请求路径
         * @param params      请求参数
         * @param accessToken accessToken
         * @param method      请求方法
         */
        private static String doRequest(String path, RequestParams params, String accessToken, String method, HashMap<String, File> files, HashMap<String, String> headers,final ApiRequest apiRequest, HttpCallback callback,int mode) {
            // These defaults let the rest of the method skip null checks. A headers map passed in
            // is the same object that receives the access-token entry below.
            if(headers==null){
                headers = new HashMap<>();
            }
            if (null == params) {
                params = new RequestParams();
            }

            boolean isInnerUrl = UrlBuilder.isInnerUrl(path);
            // The token header is added only for URLs that UrlBuilder treats as inner, and only
            // when a token exists.
            if (isInnerUrl && !TextUtils.isEmpty(accessToken)) {
                headers.put("access-token", accessToken);
            }

            // Called before the URL or body map is built, so anything it puts into params ends up
            // in the request.
            ApiConfig.getInstance().handleRequest(BaseApplication.getApplication(), path, params, accessToken);

            String requestUrl;
            // Only the exact string "GET" takes the query-string route. Any other method string,
            // such as "POST" or "get", keeps path unchanged and sends params as a body map.
            HashMap<String, String> requestParams = null;
            
            // 默认参数转换为URL参数
            if ("GET".equals(method)) {
                requestUrl = UrlBuilder.buildGetUrl(path, params);
            } else {
                requestUrl = path;
                requestParams = params.toMap();
            }

            HttpResponseCallback responseCallback = null;
            final StringBuffer buffer = new StringBuffer();
            // Mode 0 hands the response stream to apiRequest and returns the URL; without an
            // apiRequest no response callback is set. Any other mode reads the body into buffer
            // and falls back to the URL when reading or the call fails.
            if (mode == 0) {
                if (apiRequest != null) {
                    responseCallback = new HttpResponseCallback() {
                        @Override
                        public void onResponse(int statusCode, @NonNull InputStream stream, Map<String, List<String>> headers) {
                            // The stream goes to the ApiRequest first; alert handling runs only
                            // after that call returns.
                            apiRequest.handleStream(statusCode, stream);
                            RequestExecutor.handleAlertHeader(headers);
                        }

                        @Override
                        public void onFailure(int statusCode, @Nullable String content, @Nullable String errorText) {
                            apiRequest.onFailure(statusCode, errorText, content);
                        }
                    };
                }
                // Appended before the request is sent, so mode 0 returns requestUrl whatever the
                // outcome.
                buffer.append(requestUrl);
            }else{
                final String local = requestUrl;
                responseCallback = new HttpResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, @NonNull InputStream stream, Map<String, List<String>> headers) {
                        try {
                            buffer.append(HttpClient.readString(stream));
                            RequestExecutor.handleAlertHeader(headers);
                        } catch (IOException e) {
                            buffer.append(local);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String content, @Nullable String errorText) {
                        buffer.append(local);
                    }
                };
            }

            HttpClient.getInstance().request(requestUrl, requestParams, files, headers, responseCallback, null, callback);

            // Returns what buffer holds when HttpClient.request returns; for mode 0 that is
            // requestUrl.
            return buffer.toString();
        }
    }
}
