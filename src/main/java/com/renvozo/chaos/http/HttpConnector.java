package com.renvozo.chaos.http;

import android.content.Context;

import okhttp3.Dns;

/**
 * The default connection factory: OkHttp connections resolving hosts with the system DNS.
 */
public class HttpConnector implements HttpConnectionFactory {

    public HttpConnector(Context context) {
    }

    @Override
    public HttpConnectionBase newConnection() {
        return new HttpConnection(Dns.SYSTEM);
    }
}
