/*
 * Forwards an arbitrary URL with caller-supplied headers and params to BaseApi.request and
 * delivers the response to a String-typed ApiRequest.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;

import java.io.File;
import java.util.HashMap;

public class RequestProxyApi extends BaseApi {

    public RequestProxyApi(OauthBean oauthBean) {
        super(oauthBean);
    }

    public void request(String url, HashMap<String, String> headParams, RequestParams params,
                        ApiRequest<String> request, boolean sync) {
        // The sync flag only selects the HTTP method: true sends POST and false sends GET.
        String method = sync ? "POST" : "GET";
        HashMap<String, File> protocol = null;

        RequestParams nParams = params;
        // A null params argument is replaced with an empty set, so request never receives null.
        if (nParams == null) {
            nParams = new RequestParams();
        }
        request(url, nParams,
                method, protocol, headParams, request, true, null);
    }
}
