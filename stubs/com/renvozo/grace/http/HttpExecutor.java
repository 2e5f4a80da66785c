/* Stand-in for the grace HTTP client's executor: runs a request over OkHttp on the calling thread. */
package com.renvozo.grace.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class HttpExecutor {
    private static final HttpExecutor INSTANCE = new HttpExecutor();
    final OkHttpClient client = new OkHttpClient();

    public static HttpExecutor getInstance() {
        return INSTANCE;
    }

    public HttpResponse execute(HttpRequest request, HttpClientConfig config) throws IOException {
        return new HttpResponse(newCall(request, config).execute());
    }

    Call newCall(HttpRequest request, HttpClientConfig config) {
        OkHttpClient okHttpClient = config != null ? config.build(client) : client;
        Call call = okHttpClient.newCall(request.build());
        request.setCall(call);
        return call;
    }
}
