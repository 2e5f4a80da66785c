/* Stand-in for the account SDK's request helper: the account service's paths and how parameters are sent. */
package com.renvozo.library.account.util;

import android.net.Uri;
import android.os.Build;

import com.renvozo.grace.http.HttpRequest;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class RequestUtil {
    public static final String LOGIN_PATH = "/account/login.json";
    public static final String SMS_VERIFY_CODE_PATH = "/account/login_verify_code.json";

    public static HashMap<String, String> getCommonParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", AccountSdk.g());
        params.put("os_type", "android");
        params.put("client_os", Build.VERSION.RELEASE);
        params.put("client_model", Build.MODEL);
        return params;
    }

    /** A GET puts the parameters in the query; otherwise they are the POST's form fields. */
    public static void setRequestParams(HttpRequest request, boolean isGet, String accessToken, HashMap<String, String> params) {
        if (isGet) {
            Uri.Builder uri = Uri.parse(request.getUrl()).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                uri.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            request.setUrl(uri.build().toString());
        } else {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                request.addBytes(entry.getKey(), value.getBytes(Charset.forName("UTF-8")));
            }
        }
    }
}
