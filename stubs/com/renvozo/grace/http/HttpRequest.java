/* Stand-in for the grace HTTP client's request: URL, headers and multipart form fields given as bytes (which make it a POST). */
package com.renvozo.grace.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest {
    private String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final LinkedHashMap<String, byte[]> bytes = new LinkedHashMap<>();
    private volatile Call call;
    private volatile boolean canceled;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addHeader(String name, String value) {
        headers.add(name, value == null ? "" : value);
    }

    public void addBytes(String name, byte[] data) {
        bytes.put(name, data);
    }

    public void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    Request build() {
        Request.Builder builder = new Request.Builder().url(url).headers(headers.build());
        if (!bytes.isEmpty()) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, byte[]> entry : bytes.entrySet()) {
                body.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""),
                        RequestBody.create(null, entry.getValue()));
            }
            builder.post(body.build());
        }
        return builder.build();
    }

    void setCall(Call call) {
        this.call = call;
        if (canceled) {
            call.cancel();
        }
    }
}
