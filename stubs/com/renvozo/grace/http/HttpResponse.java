/* Stand-in for the grace HTTP client's response over an OkHttp response. */
package com.renvozo.grace.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class HttpResponse {
    private final Response response;
    private String body;

    HttpResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public int getCode() {
        return response.code();
    }

    public String getHeader(String name) {
        return response.header(name);
    }

    public Map<String, List<String>> getHeaders() {
        return response.headers().toMultimap();
    }

    public InputStream getInputStream() {
        return response.body() != null ? response.body().byteStream() : null;
    }

    /**
     * Reads the whole body once (closing the response); null if it cannot be read.
     */
    public synchronized String getBody() {
        if (body == null && response.body() != null) {
            try {
                body = response.body().string();
            } catch (IOException e) {
                return null;
            }
        }
        return body;
    }
}
