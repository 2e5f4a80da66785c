/* Stand-in for the grace HTTP client: real requests over OkHttp, synchronous or queued. */
package com.renvozo.grace.http;

import com.renvozo.grace.http.callback.HttpCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Runs on the calling thread; the callback is called there too.
     */
    public void request(HttpRequest request, HttpCallback callback) {
        HttpResponse response;
        try {
            response = HttpExecutor.getInstance().execute(request, null);
        } catch (Exception e) {
            callback.onException(request, e);
            return;
        }
        callback.onResponse(response);
    }

    /**
     * Queued on OkHttp's threads; the callback is called on one of them.
     */
    public void requestAsync(final HttpRequest request, final HttpCallback callback) {
        Call call;
        try {
            call = HttpExecutor.getInstance().newCall(request, null);
        } catch (Exception e) {
            callback.onException(request, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onException(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.onResponse(new HttpResponse(response));
            }
        });
    }
}
