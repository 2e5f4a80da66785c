/* Stand-in for the grace HTTP client's settings: timeouts and DNS, turned into an OkHttp client. */
package com.renvozo.grace.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

public class HttpClientConfig {
    private Dns dns;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    OkHttpClient build(OkHttpClient base) {
        OkHttpClient.Builder builder = base.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (dns != null) {
            builder.dns(dns);
        }
        return builder.build();
    }
}
