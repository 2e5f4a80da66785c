/* Stand-in for the grace HTTP client's callback: a response as a whole or as code, headers and body text. */
package com.renvozo.grace.http.callback;

import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;

import java.util.List;
import java.util.Map;

public abstract class HttpCallback {

    public void onResponse(HttpResponse response) {
        onResponse(response.getCode(), response.getHeaders(), response.getBody());
    }

    public void onResponse(int statusCode, Map<String, List<String>> headers, String responseBody) {
    }

    public abstract void onException(HttpRequest request, Exception e);
}
