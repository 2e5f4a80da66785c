/*
 * Adapts an HttpExecutor-based client to the HttpConnectionBase interface. open starts a new
 * request and the setters fill in that request and a lazily built client config. The first call to
 * getResponseCode or getInputStream runs the request and caches the response. When a resolver is
 * given, this object becomes the client's Dns, so lookups pass through lookup and are recorded for
 * getAddresses.
 */
package com.renvozo.chaos.http;

import com.renvozo.grace.http.HttpClientConfig;
import com.renvozo.grace.http.HttpExecutor;
import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Response;

/**
 * 使用 okhttp 的httpclient实现的Connection实现
 */
public class HttpConnection extends HttpConnectionBase implements Dns {

    /**
     * Built on first use and kept across open and close, so timeouts set before or after open land
     * on the same config.
     */
    private HttpClientConfig client = null;
    private HttpRequest request;
    private HttpResponse response;

    private Dns dns;
    /**
     * Result of the most recent lookup; stays null until the client resolves a host through this
     * instance.
     */
    private List<InetAddress> addresses;

    public HttpConnection(Dns dns) {
        this.dns = dns;
    }

    private HttpClientConfig getClient() {
        if (client == null) {
            client = new HttpClientConfig();
            if (this.dns != null) {
                // Registers this object rather than the given resolver, so lookup can record the
                // addresses it returns.
                client.setDns(this);
            }
        }
        return client;
    }
    /**
     * Runs the request only while no response is cached. An IOException propagates. Any other
     * exception is printed and leaves response null, which getResponseCode reports as 0 and
     * getInputStream as null.
     */
    private HttpResponse execute() throws IOException {
        if (response == null) {
            try {
                response = HttpExecutor.getInstance().execute(request, getClient());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    public int getResponseCode() throws IOException {
        execute();
        return response != null ? response.getCode() : 0;
    }


    @Override
    public void setConnectTimeout(int timeout) {
        HttpClientConfig client = getClient();
        client.setConnectTimeout(timeout);
    }

    @Override
    public void open(String url) {
        request = new HttpRequest();
        request.setUrl(url);
    }

    @Override
    public void setHeader(String name, String value) {
        // Headers set before open are dropped, since there is no request yet.
        if (request != null) {
            request.addHeader(name, value);
        }
    }

    @Override
    public String getContentType() {
        return getHeader("Content-Type");
    }

    @Override
    public String getHeader(String name) {
        // Reads only an already cached response and never triggers execute, so it returns null
        // until getResponseCode or getInputStream has run.
        return response != null ? response.getHeader(name) : null;
    }

    @Override
    public void setReadTimeout(int timeout) {
        HttpClientConfig client = getClient();
        client.setReadTimeout(timeout);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        execute();
        return response != null ? response.getInputStream() : null;
    }


    @Override
    public List<InetAddress> getAddresses() {
        return addresses;
    }

    @Override
    public void close() {
        if (request != null) {
            request.cancel();
        }

        if (response != null) {
            Response okResponse = response.getResponse();
            if (okResponse != null) {
                okResponse.close();
            }
        }

        request = null;
        response = null;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (dns != null) {
            addresses = dns.lookup(hostname);
        }
        return addresses;
    }
}
